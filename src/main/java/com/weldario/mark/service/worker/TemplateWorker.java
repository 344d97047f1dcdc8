/*
 * Sets up and refreshes note, theme, collection and export templates on storage, and asks this
 * app's own service to download templates by starting it with action-named intents.
 * loadDefaultTemplate drives the sequence. It creates the zip roots and copies bundled zips from
 * assets. It unpacks each zip whose target folder is empty and installs any theme template zip
 * that has no info.json. Last, it compares each installed info.json "update" value with the
 * TemplateManager listing and requests downloads where they differ. All shared state lives in
 * files under ResourceManager paths.
 */
package com.weldario.mark.service.worker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldario.mark.common.file.ZipFileProcess;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.service.manager.ResourceManager;
import com.weldario.mark.service.manager.TemplateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and no fields are declared here, so callers use it without an instance.
 */
public class TemplateWorker extends BaseWorker {
	/**
	 * 广播下载模板
	 * 
	 * @param context
	 *            环境
	 * @param info
	 *            要下载的模板
	 */
	public static void broadcastDownloadTemplate(Context context,
			TemplateInfo info) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The whole TemplateInfo is sent as one Serializable extra, unlike the theme helpers
		// below, which pass separate id, name and URL strings.
		bundle.putSerializable("templateInfo", info);
		intent.putExtras(bundle);
		intent.setAction("com.weldario.mark.app.template.download");
		// Limiting the intent to this package keeps it inside the app; Android 5.0 and later also
		// reject startService with an implicit intent that names no package.
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * 广播下载主题theme.js
	 * 
	 * @param context
	 *            环境
	 * @param info
	 *            要下载的主题
	 */
	public static void broadcastDownloadThemeJs(Context context, ThemeInfo info) {
		Intent intent = new Intent();
		// The theme id becomes the base folder name, and the file name is always theme.js.
		intent.putExtra("BaseJsName", info.theme_id);
		intent.putExtra("ThemeJsName", "theme.js");
		intent.putExtra("ThemeJsUrl", info.down_js);
		intent.setAction("com.weldario.mark.app.theme_js.download");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * 广播下载主题
	 * 
	 * @param context
	 *            环境
	 * @param info
	 *            要下载的主题
	 */
	public static void broadcastDownloadTheme(Context context, ThemeInfo info) {
		Intent intent = new Intent();
		intent.putExtra("BaseName", info.theme_id);
		// letter_paper, not the id, is passed as the theme's file name.
		intent.putExtra("ThemeName", info.letter_paper);
		intent.putExtra("ThemeUrl", info.down_url);
		intent.setAction("com.weldario.mark.app.theme.download");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	public static void broadcastDownloadFavoriteTemplate(Context context,
			FavoriteTemplateInfo info) {
		Intent intent = new Intent();
		intent.putExtra("FavoriteTemplateName", info.template_id);
		// The zip name is built from the id, so template_id "abc" is saved as "abc.zip".
		intent.putExtra("FavoriteTemplateFile", info.template_id + ".zip");
		intent.putExtra("FavoriteTemplateUrl", info.down_url);
		intent.setAction("com.weldario.mark.app.favtemplate.download");
		intent.setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * The order matters: loadDefaultTheme must copy theme zips before loadThemeTemplate scans the
	 * zip folders. The update checks run last so they read the info.json files written by the
	 * installs. Always returns true; failures are only printed or swallowed.
	 */
	public static Boolean loadDefaultTemplate(Context ctx) {

		// 1、创建笔记模板和主题模板本地根目录
		try {
			// Directory creation errors are ignored, and a failure only shows later as missing
			// files.
			File rootPath = new File(ResourceManager.TEMPLATE_ZIP_PATH);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
		} catch (Exception e) {
		}
		try {
			File rootPath = new File(ResourceManager.THEME_ZIP_PATH);
			if (!rootPath.exists()) {
				rootPath.mkdirs();
			}
		} catch (Exception e) {
		}
		// 2、拷贝本地主题模板,解压
		loadDefaultTheme(ctx);
		// 2、检查sd卡是否存在主题模板，如果不存在，从本地解压并填充模板json文件
		loadThemeTemplate(ctx);
		// 2、检查sd卡是否存在笔记模板，如果不存在，从本地解压并填充模板json文件
		loadNoteTemplate(ctx);
		// Collection and export templates are only copied from assets and get no update check
		// here.
		loadCollectionTemplate(ctx);
		loadExportTemplate(ctx);
		// 3、检查是否有更新的主题模板，如果有，下载更新
		checkThemeTemplateUpdate(ctx);
		// 4、检查是否有更新的笔记本模板，如果有，下载更新
		checkNoteTemplateUpdate(ctx);

		return true;
	}

	/**
	 * 安装单一主题模板
	 */
	public static void installThemeTemplate(String themeName, String templateName) {

		// For theme "DiaryTheme" and template "T1", this reads THEME_ZIP_PATH/DiaryTheme/T1.zip
		// and unpacks it to THEME_PATH/DiaryTheme/T1.
		File zipFile = new File(ResourceManager.THEME_ZIP_PATH + File.separator
				+ themeName, templateName + ".zip");
		String templatePath = ResourceManager.THEME_PATH + File.separator
				+ themeName + File.separator + templateName;

		try {
			// 解压
			if (zipFile.exists() && ZipFileProcess.unZip(zipFile, templatePath)) {
				// 设置默认的info.json
				TemplateInfo remoteInfo = TemplateManager.getThemeTemplateInfo(
						themeName, templateName);
				// info.json is written only after a successful unzip. loadThemeTemplate treats its
				// presence as the installed marker, so a failed install is retried on the next
				// run.
				TemplateManager.initTemplateJsonFile(remoteInfo);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 安装单一笔记模板
	 */
	public static void installNoteTemplate(TemplateInfo info) {

		File zipFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
				info.protocol_name + ".zip");
		String templatePath = ResourceManager.TEMPLATE_PATH + File.separator
				+ info.protocol_name;
		// 解压，并重写info.json
		if (zipFile.exists() && ZipFileProcess.unZip(zipFile, templatePath)) {
			// Rewrites info.json from the given info once the zip has been unpacked. This gives
			// checkNoteTemplateUpdate a local "update" value to compare later.
			TemplateManager.initTemplateJsonFile(info);
		}

	}

	/**
	 * 检查当前主题模板是否有更新
	 */
	public static void checkThemeTemplateUpdate(Context context) {
		// 获取本地已安装主题目录
		ArrayList<String> local_theme = TemplateManager
				.getLocalInstalledTheme();
		// Only the theme list is null-checked; each theme's template list is iterated directly.
		if (local_theme != null) {
			// 遍历本地各主题，查找模板是否需要更新
			for (String mTheme : local_theme) {
				// 获取该主题下安装模板列表
				ArrayList<TemplateInfo> templateList = TemplateManager
						.getThemeTemplateList(mTheme);
				for (TemplateInfo mTemplate : templateList) {
					// 本地模板json文件
					File templateFile = new File(ResourceManager.THEME_PATH
							+ File.separator + mTheme + File.separator
							+ mTemplate.protocol_name,
							"info.json");
					if (templateFile.exists()) {
						String templateJson = FileUtils
								.getJsonFromSD(templateFile);
						try {
							// 遍历该主题下模板，检查模板json文件是否有改动
							JSONObject templateJsObject = new JSONObject(
									templateJson);
							// A download is requested only when the local file has an "update" key
							// that differs from the listed value. For example, local "2" against
							// listed "3" triggers it, while a missing key does not.
							if (templateJsObject.has("update")
									&& !templateJsObject.getString("update")
											.equals(mTemplate.update)) {
								// 删除本地模板json文件
								FileUtils.deleteFile(templateFile);

								// 构造themeInfo
								ThemeInfo mThemeInfo = new ThemeInfo();
								// Copies the template's data into a ThemeInfo, because
								// broadcastDownloadTheme takes that type. Deleting info.json first
								// means loadThemeTemplate will reinstall it if the download leaves
								// a zip.
								mThemeInfo.initFromTemplateInfo(mTemplate);

								// 更新模板
								broadcastDownloadTheme(context, mThemeInfo);

							}
						} catch (JSONException e) {
						}

					}
				}
			}

		}
	}

	/**
	 * 加载默认主题模板
	 */
	public static void loadDefaultTheme(Context ctx) {
		// These four themes ship as assets at template/<name>.zip.
		String[] templateList = { "DiaryTheme", "PictureStoryTheme",
				"DigestTheme", "IndesignTheme" };
		for (String tname : templateList) {
			File unzipedFile = new File(ResourceManager.THEME_PATH
					+ File.separator + tname);
			if (!unzipedFile.exists()) {
				unzipedFile.mkdirs();
			}
			// list() returns null when the path is not a readable directory. Any non-empty folder
			// counts as installed, so a partly unpacked theme is never repaired here.
			if (unzipedFile.list() == null || unzipedFile.list().length == 0) {
				// Each theme's bundle is kept at THEME_ZIP_PATH/<theme>/<theme>.zip.
				// loadThemeTemplate skips that file because its name equals the theme folder name.
				File theme_zip = new File(ResourceManager.THEME_ZIP_PATH, tname);
				if (!theme_zip.exists()) {
					theme_zip.mkdirs();
				}
				String template_file = tname + ".zip";
				// The zip is copied from assets only if absent, and it is later unpacked into
				// THEME_PATH itself, not the theme folder. The paths inside the archive therefore
				// decide where files land.
				File temFile = new File(theme_zip, template_file);
				// 拷贝
				if (!temFile.exists()) {
					InputStream input = null;
					try {
						input = ctx.getAssets().open("template/" + template_file);
						FileUtils.saveStreamToFile(input, temFile);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 解压
				ZipFileProcess.unZip(temFile, ResourceManager.THEME_PATH);

			}
		}
	}

	/**
	 * 加载默认笔记本模板
	 */
	public static void loadNoteTemplate(Context ctx) {

		// Note templates, each unpacked into TEMPLATE_PATH/<name>.
		String[] templateList = { "TheWhite", "TheOne", "TheClassic" };
		for (String tname : templateList) {
			File unzipedFile = new File(ResourceManager.TEMPLATE_PATH
					+ File.separator + tname);
			if (!unzipedFile.exists()) {
				unzipedFile.mkdirs();
			}
			if (unzipedFile.list() == null || unzipedFile.list().length == 0) {
				String template_file = tname + ".zip";
				// Note, collection and export zips all sit side by side in TEMPLATE_ZIP_PATH, so
				// their names must not clash.
				File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
						template_file);
				// 拷贝
				if (!temFile.exists()) {
					InputStream input = null;
					try {
						input = ctx.getAssets().open("template/" + template_file);
						FileUtils.saveStreamToFile(input, temFile);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 解压
				ZipFileProcess.unZip(temFile, ResourceManager.TEMPLATE_PATH
						+ File.separator + tname);
			}
		}
	}

	// 加载默认收藏模板
	public static void loadCollectionTemplate(Context ctx) {
		// The collection zip is copied into TEMPLATE_ZIP_PATH like the note zips, but it is
		// unpacked under COLLECTION_TEMPLATE_PATH.
		String[] CollectionTemplateList = { "TheFavorite" };
		String savePath = ResourceManager.COLLECTION_TEMPLATE_PATH;

		for (String tname : CollectionTemplateList) {
			File unzipedFile = new File(savePath + File.separator + tname);
			if (!unzipedFile.exists()) {
				unzipedFile.mkdirs();
			}
			if (unzipedFile.list() == null || unzipedFile.list().length == 0) {
				String template_file = tname + ".zip";
				File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
						template_file);
				// 拷贝
				if (!temFile.exists()) {
					InputStream input = null;
					try {
						input = ctx.getAssets().open("template/" + template_file);
						FileUtils.saveStreamToFile(input, temFile);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 解压
				ZipFileProcess.unZip(temFile, savePath + File.separator
						+ tname);
			}
		}
	}

	// 加载导出模板
	public static void loadExportTemplate(Context ctx) {
		String[] templateList = { "ExportOne" };
		// Export templates follow the same copy-then-unpack steps, unpacking into
		// EXPORT_TEMPLATE_PATH.
		String savePath =  ResourceManager.EXPORT_TEMPLATE_PATH;

		for (String tname : templateList) {
			File unzipedFile = new File(savePath + File.separator + tname);
			if (!unzipedFile.exists()) {
				unzipedFile.mkdirs();
			}
			if (unzipedFile.list() == null || unzipedFile.list().length == 0) {
				String template_file = tname + ".zip";
				File temFile = new File(ResourceManager.TEMPLATE_ZIP_PATH,
						template_file);
				// 拷贝
				if (!temFile.exists()) {
					InputStream input = null;
					try {
						input = ctx.getAssets().open("template/" + template_file);
						FileUtils.saveStreamToFile(input, temFile);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				// 解压
				ZipFileProcess.unZip(temFile, savePath + File.separator+ tname);
			}
		}
	}
	
	/**
	 * 加载主题模板
	 */
	public static void loadThemeTemplate(Context ctx) {
		// 遍历主题模板压缩包目录
		try {
			File mThemeZipPath = new File(ResourceManager.THEME_ZIP_PATH);
			File[] mThemeFiles = mThemeZipPath.listFiles();
			if (mThemeFiles != null) {
				for (File mTheme : mThemeFiles) {
					// Skips plain files and any path containing "/.", such as hidden folders.
					if (!mTheme.isDirectory() || mTheme.getPath().contains("/."))
						continue;
					String mThemeName = mTheme.getName();

					// The search is per theme folder with false passed as the last argument,
					// presumably limiting it to that folder's own zips.
					List<String> ziplist = FileUtils.GetFiles(mTheme.getAbsolutePath(), "zip", false);
					if (!ziplist.isEmpty()) {
						// 遍历该主题下，zip压缩包
						for (String mTemplate : ziplist) {
							// Strips ".zip" to get the template name, so "T1.zip" gives "T1";
							// replace removes every ".zip" occurrence in the name.
							String tname = FileUtils.getFileName(mTemplate)
									.replace(".zip", "");
							String unzipPath = ResourceManager.THEME_PATH + File.separator
									+ mThemeName + File.separator + tname;

							// Within theme "DiaryTheme", "DiaryTheme.zip" is the whole bundle and
							// is skipped, while "T1.zip" is installed only if
							// THEME_PATH/DiaryTheme/T1/info.json is missing.
							if (!tname.equals(mThemeName) && !new File(unzipPath, "info.json").exists()) {
								installThemeTemplate(mThemeName, tname);
							}
						}
					}
				}
			}
		} catch (Exception exception) {
		}
	}

	// 检查本地收藏模板是否有改动
	public static Boolean checkLocalFavoriteTemplate(FavoriteTemplateInfo info) {
		// Returns true only when info.json exists and either has no "update" key or matches
		// info.update. A missing file or a read or parse error gives false. The template folder is
		// created as a side effect.
		Boolean initstatus = true;
		String Basepath = ResourceManager.COLLECTION_TEMPLATE_PATH + File.separator
				+ info.template_id;
		File jsonFile = new File(Basepath, "info.json");

		try {
			File templatePath = new File(Basepath);
			if (!templatePath.exists()) {
				templatePath.mkdirs();
			}

			if (jsonFile.exists()) {
				String json = FileUtils.getJsonFromSD(jsonFile);
				JSONObject localObject = new JSONObject(json);
				// For example, a local "update" of "1" against info.update "2" returns false.
				if (localObject.has("update")
						&& !localObject.getString("update").equals(info.update)) {
					initstatus = false;
				}
			} else {
				initstatus = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			initstatus = false;
		}
		return initstatus;
	}

	/**
	 * 检查当前笔记本模板是否有更新
	 */
	public static void checkNoteTemplateUpdate(Context context) {
		// 获取本地已安装笔记本模板列表
		ArrayList<String> local_note = TemplateManager.getLocalInstalledTemplate();
		// local_note serves only as a null gate; the loop walks TemplateManager.getTemplateList
		// instead.
		if (local_note != null) {
			// 获取模板列表
			ArrayList<TemplateInfo> templateList = TemplateManager.getTemplateList();
			for (TemplateInfo mTemplate : templateList) {
				File templateFile = new File(
						ResourceManager.TEMPLATE_PATH + File.separator
								+ mTemplate.protocol_name,
						"info.json");
				if (templateFile.exists()) {
					String templateJson = FileUtils.getJsonFromSD(templateFile);
					try {
						// 检查模板json文件是否有改动
						JSONObject templateJsObject = new JSONObject(
								templateJson);
						// Unlike the theme check, a missing "update" key here also counts as
						// changed and causes a re-download; only an equal value is skipped.
						if (templateJsObject.has("update")
								&& templateJsObject.getString("update").equals(
										mTemplate.update)) {
							continue;
						}

						// 笔记模板json文件有变，更新模板
						FileUtils.deleteFile(templateFile);
						// 重新下载笔记模板
						broadcastDownloadTemplate(context, mTemplate);
					} catch (JSONException e) {
					}

				}
			}
		}

	}

}
