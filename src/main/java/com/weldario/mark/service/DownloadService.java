/*
 * Downloads themes, theme scripts, note templates, favorite templates, fonts, plugins and reminder
 * templates over HTTP GET into fixed local folders, choosing the kind of download from the
 * incoming intent's action and extras. Each download opens a connection, replaces any existing
 * file of the same name, and copies the stream in 4096-byte chunks. Most downloads broadcast
 * integer percent progress on their own action, and -2 when an exception is thrown. Theme, note
 * template and favorite template downloads also install or unzip the file once all bytes have
 * arrived. The two fields hold the byte counts of the current download and are shared by every
 * download method.
 */
package com.weldario.mark.service;

import android.app.IntentService;
import android.content.Intent;

import com.weldario.mark.R;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.worker.TemplateWorker;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {

	/**
	 * Running count of bytes written for the current download. It is reset only in onHandleIntent,
	 * which is enough because IntentService handles one intent at a time on a single worker
	 * thread. downloadThemeJs never adds to it.
	 */
	private int completeSize = 0;
	/**
	 * Length the server reported for the current download, or -1 when it did not report one. Every
	 * download method overwrites it before using it.
	 */
	private int fileSize = 0;

	/**
	 * A public no-argument constructor lets the system create the service. It passes an empty
	 * worker-thread name to IntentService.
	 */
	public DownloadService() {
		super("");
	}

	public DownloadService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Clears the count left by the previous intent so that progress for this download starts
		// at zero.
		completeSize = 0;
		String action = intent.getAction();

		// The action selects the kind of download. Any action not listed here falls through to the
		// default branch, which looks at extras instead.
		switch (action) {

		case "com.weldario.mark.app.theme.download":
			String themeId = intent.getStringExtra("BaseName");
			String themeName = intent.getStringExtra("ThemeName");
			String themeUrl = intent.getStringExtra("ThemeUrl");

			downloadTheme(themeId, themeName, themeUrl);

			break;
		case "com.weldario.mark.app.theme_js.download":
			String baseJsName = intent.getStringExtra("BaseJsName");
			String themeJsName = intent.getStringExtra("ThemeJsName");
			String themeJsUrl = intent.getStringExtra("ThemeJsUrl");
			downloadThemeJs(baseJsName, themeJsName, themeJsUrl);
            break;
		case "com.weldario.mark.app.template.download":
			// This action carries one serialized TemplateInfo rather than separate string extras.
			TemplateInfo templateInfo = (TemplateInfo) intent.getSerializableExtra("templateInfo");
			downLoadTemplate(templateInfo);
			break;
		case "com.weldario.mark.app.favtemplate.download":
			String templateName = intent.getStringExtra("FavoriteTemplateName");
			String templatefile = intent.getStringExtra("FavoriteTemplateFile");
			String templateUrl = intent.getStringExtra("FavoriteTemplateUrl");
			downLoadFavoriteTemplate(templateName, templatefile, templateUrl);
			break;
		// The extras are checked in a fixed order: font, then plugin, then reminder template. Only
		// the first complete pair runs, and if no pair is complete the intent does nothing.
		default:
			String fontName = intent.getStringExtra("fontName");
			// The font URL is the base URL from the string resource, a path separator, then the
			// font name, for example base + "/" + "song.zip".
			String url = CommUtils.getContext().getResources().getString(R.string.font_download_url)+File.separator + fontName;
			String pluginName = intent.getStringExtra("pluginName");
			String pluginUrl = intent.getStringExtra("pluginUrl");
			String remindTemplateName = intent.getStringExtra("remindTemplateName");
			String remindTemplateUrl = intent.getStringExtra("remindTemplateUrl");
			if (fontName != null && !"".equals(fontName) && url != null && !"".equals(url)) {
				downLoadFont(fontName, url);
			}else if (pluginName != null && !"".equals(pluginName) && pluginUrl != null && !"".equals(pluginUrl)) {
				downLoadplugin(pluginName, pluginUrl);
			} else if (remindTemplateName != null && !"".equals(remindTemplateName) && remindTemplateUrl != null
					&& !"".equals(remindTemplateUrl)) {
				downloadRemindTemplate(remindTemplateName, remindTemplateUrl);
			}
			break;
		}
	}
	/**
	 * Saves a theme script to THEME_PATH/baseJsName/themeJsName. It sends no broadcast at all, and
	 * an exception simply ends the method, so callers get no progress or result signal.
	 */
	private void downloadThemeJs(String baseJsName, String themeJsName, String themeJsUrl) {
		// A null or empty argument returns before any connection is opened.
		if (baseJsName == null || themeJsName == null || themeJsUrl == null
				|| "".equals(baseJsName) || "".equals(themeJsName) || "".equals(themeJsUrl)) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;
		try {
			URL url = new URL(themeJsUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// HttpURLConnection.getContentLength returns -1 when the response gives no length. The
			// later checks on fileSize >= 0 rely on that value.
			fileSize = conn.getContentLength();
			File fileParent =  new File(ResourceManager.THEME_PATH + File.separator + baseJsName);
			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
			File file = new File(fileParent.getPath(), themeJsName);
			// Deleting and then recreating the file ensures that no bytes from an earlier, longer
			// copy are left behind.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			// Mode "rwd" writes file content to storage synchronously on each write.
			raf = new RandomAccessFile(file, "rwd");
			// The file is preallocated to the full length only when that length is known. With -1
			// it grows as chunks are written.
			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}
			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;
			// Copies until read returns -1 at end of stream. Each chunk holds at most 4096 bytes.
			while ((n = is.read(temp)) != -1) {
				raf.write(temp, 0, n);
			}
		} catch (Exception e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Downloads a theme zip to THEME_ZIP_PATH/themeId/themeName.zip and installs it through
	 * TemplateWorker once every byte has arrived. Progress goes out under the "theme" extra.
	 */
	private void downloadTheme(String themeId, String themeName, String themeUrl) {
		if (themeId == null || themeName == null || themeUrl == null
				|| "".equals(themeId) || "".equals(themeName) || "".equals(themeUrl)) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		// The intent is built before the try block so the catch block can broadcast -2 on it with
		// the same action and theme name.
		Intent intent = new Intent();
		intent.setAction("com.weldario.mark.app.download_progress_theme");
		intent.putExtra("themeName", themeName);
		try {

			URL url = new URL(themeUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(ResourceManager.THEME_ZIP_PATH + File.separator + themeId);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			File file = new File(fileParent.getPath(), themeName + ".zip");
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				// Adds this chunk to the shared running total that the progress comparison below
				// reads.
				completeSize += n;

				// With fileSize 10000, the first chunk gives 4096 and reports 40. The second gives
				// 8192 and reports 81. The third brings the total to exactly 10000, reports 100
				// and installs the theme inside the loop.
				if (fileSize == completeSize) {
					intent.putExtra("theme", 100);

					TemplateWorker.installThemeTemplate(themeId, themeName);
				} else if (fileSize < 0) {
					continue;
				} else {
					// Integer division truncates, so 4096 * 100 / 10000 gives 40, not 41.
					intent.putExtra("theme", completeSize * 100 / fileSize);
				}

				// The same intent is sent after every chunk, and its progress extra is overwritten
				// each time.
				sendBroadcast(intent);
			}
			// For an unknown length, completion is only known once the stream has ended.
			// Installation and the 100 broadcast therefore happen here, once, after the loop.
			if (fileSize < 0) {
				intent.putExtra("theme", 100);

				TemplateWorker.installThemeTemplate(themeId, themeName);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
            //遇到异常，下载失败
            intent.putExtra("theme", -2);
            sendBroadcast(intent);
		} finally {
			// Closes the stream, then the file, then the connection. A failure while closing is
			// only printed, and the closes after it are skipped.
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads a note template zip named after protocol_name into TEMPLATE_ZIP_PATH and installs
	 * it through TemplateWorker.installNoteTemplate on completion. Progress goes out under
	 * "progress_template".
	 */
	private void downLoadTemplate(TemplateInfo info) {
		if(info == null ||  info.protocol_name.equals("") || info.down_url.equals(""))
		{
			return ;
		}
		
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		// The saved file name is the template's protocol_name plus ".zip". A second download of
		// the same template replaces the earlier file.
		String filename =info.protocol_name + ".zip";
		
		try {
			URL url = new URL(info.down_url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(ResourceManager.TEMPLATE_ZIP_PATH);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			File file = new File(fileParent.getPath(), filename);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			// The action and template name are put on the intent only after the input stream has
			// opened.
			intent.setAction("com.weldario.mark.app.download_progress_template");

			intent.putExtra("templateName", info.protocol_name);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress_template", 100);
					// Installation runs inside the loop when the total exactly matches the
					// reported length, just before the 100 broadcast.
					TemplateWorker.installNoteTemplate(info);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress_template", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			if (fileSize < 0) {
				intent.putExtra("progress_template", 100);
				TemplateWorker.installNoteTemplate(info);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
            //遇到异常，下载失败
            intent.putExtra("progress_template", -2);
            sendBroadcast(intent);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads a favorite template into TEMPLATE_ZIP_PATH, saving it under templatefile, and then
	 * unzips it into a folder named templatename. All three arguments must be non-null and
	 * non-empty.
	 */
	private void downLoadFavoriteTemplate(String templatename, String templatefile, String templateurl) {
		if(templatename == null || templatefile == null || templateurl == null
				|| templatename.equals("") || templatefile.equals("") || templateurl.equals(""))
		{
			return ;
		}

		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		try {
			URL url = new URL(templateurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(ResourceManager.TEMPLATE_ZIP_PATH);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			// The file on disk takes its name from templatefile, while templatename only names the
			// unzip folder and the broadcast extra.
			File file = new File(fileParent.getPath(), templatefile);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			intent.setAction("com.weldario.mark.app.download_progress_favorite_template");

			intent.putExtra("templateName", templatename);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress_favorite_template", 100);
					// Unzipping happens while raf is still open. Because of "rwd", every chunk has
					// already been written to storage at this point.
					ZipFileProcess.unZip(file, ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + templatename);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress_favorite_template", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			// Unknown-length case: the file is unzipped once, after the stream ends.
			if (fileSize < 0) {
				intent.putExtra("progress_favorite_template", 100);
				ZipFileProcess.unZip(file, ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator + templatename);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
            //遇到异常，下载失败
            intent.putExtra("progress_favorite_template", -2);
            sendBroadcast(intent);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves a font file under FONT_PATH. Completion only broadcasts 100; nothing is unpacked or
	 * installed here.
	 */
	private void downLoadFont(String fontName, String url) {
		// Only null is rejected here, because onHandleIntent already requires a non-empty name
		// before calling.
		if (fontName == null) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		try {

			URL ur = new URL(url);
			conn = (HttpURLConnection) ur.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(ResourceManager.FONT_PATH);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			File file = new File(fileParent.getPath(), fontName);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			intent.setAction("com.weldario.mark.app.download_progress");
			// The broadcast tag swaps every "zip" in the name for "ttf", so "song.zip" becomes
			// "song.ttf".
			String tag = fontName.replace("zip", "ttf");
			intent.putExtra("tag", tag);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress", 100);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			if (fileSize < 0) {
				intent.putExtra("progress", 100);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
            //遇到异常，下载失败
            intent.putExtra("progress", -2);
            sendBroadcast(intent);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves a plugin file under PluginManager.PLUGIN_PATH with the given name. Progress goes out
	 * under "progress_plugin" on the plugin progress action.
	 */
	private void downLoadplugin(String pluginName, String url) {
		if (pluginName == null) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		try {

			URL ur = new URL(url);
			conn = (HttpURLConnection) ur.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(PluginManager.PLUGIN_PATH);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			// An existing plugin file of the same name is replaced.
			File file = new File(fileParent.getPath(), pluginName);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			intent.setAction("com.weldario.mark.app.download_progress_plugin");
			intent.putExtra("pluginName", pluginName);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress_plugin", 100);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress_plugin", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			if (fileSize < 0) {
				intent.putExtra("progress_plugin", 100);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			//遇到异常，下载失败
			intent.putExtra("progress_plugin", -2);
			sendBroadcast(intent);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Performs the same download into PLUGIN_PATH as downLoadplugin, with the same extras. It
	 * differs only in the broadcast action, which is what lets receivers tell the two apart.
	 */
	private void downLoadpluginManager(String pluginName, String url) {
		if (pluginName == null) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		try {

			URL ur = new URL(url);
			conn = (HttpURLConnection) ur.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(PluginManager.PLUGIN_PATH);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			File file = new File(fileParent.getPath(), pluginName);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			// This action is the only difference from downLoadplugin's broadcasts.
			intent.setAction("com.weldario.mark.app.download_progress_plugin_manager");
			intent.putExtra("pluginName", pluginName);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress_plugin", 100);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress_plugin", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			if (fileSize < 0) {
				intent.putExtra("progress_plugin", 100);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			//遇到异常，下载失败
			intent.putExtra("progress_plugin", -2);
			sendBroadcast(intent);

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves a reminder template file under REMIND_TEMPLATE_PATH. It reuses the "progress_template"
	 * and "templateName" extras that note templates use, so receivers must tell them apart by
	 * action.
	 */
	private void downloadRemindTemplate(String templateName, String url) {
		if (templateName == null) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		try {
			URL ur = new URL(url);
			conn = (HttpURLConnection) ur.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			File fileParent = new File(ResourceManager.REMIND_TEMPLATE_PATH);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			File file = new File(fileParent.getPath(), templateName);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			// The remind action separates these broadcasts from note-template progress, which uses
			// the same extra keys.
			intent.setAction("com.weldario.mark.app.download_progress_remind");

			intent.putExtra("templateName", templateName);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress_template", 100);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress_template", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			if (fileSize < 0) {
				intent.putExtra("progress_template", 100);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
			intent.putExtra("progress_template", -2);//下载失败
			sendBroadcast(intent);

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}




	/**
	 * Saves a file into the cache directory held by GlobalFileAccessor. Progress is broadcast with
	 * template-style extras on the head image action.
	 */
	@SuppressWarnings("unused")
	private void downloadHeadImg(String filename, String downloadUrl) {
		if (filename == null) {
			return;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		Intent intent = new Intent();

		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			fileSize = conn.getContentLength();

			// The target folder is the cacheDir field of the GlobalFileAccessor singleton, created
			// here if it is missing.
			File fileParent = new File(GlobalFileAccessor.getInstance().cacheDir + File.separator);

			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}

			File file = new File(fileParent.getPath(), filename);
			if (file.exists()) {
				file.delete();
			}

			file.createNewFile();

			raf = new RandomAccessFile(file, "rwd");

			if (fileSize >= 0) {
				raf.setLength(fileSize);
			}

			is = conn.getInputStream();

			byte[] temp = new byte[4096];
			int n = 0;

			intent.setAction("com.weldario.mark.app.service.download.headimg");

			// The file name is sent under the "templateName" key, the same key the template
			// downloads use.
			intent.putExtra("templateName", filename);

			while ((n = is.read(temp)) != -1) {

				raf.write(temp, 0, n);

				completeSize += n;

				if (fileSize == completeSize) {
					intent.putExtra("progress_template", 100);
				} else if (fileSize < 0) {
					continue;
				} else {
					intent.putExtra("progress_template", completeSize * 100 / fileSize);
				}
				sendBroadcast(intent);
			}
			if (fileSize < 0) {
				intent.putExtra("progress_template", 100);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
            //遇到异常，下载失败
            intent.putExtra("progress_template", -2);
            sendBroadcast(intent);

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only delegates to IntentService, which stops the worker once the intent queue is empty.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
