/*
 * Tracks one theme download requested through TemplateWorker and unpacks the result. downloadTheme
 * registers ProgressReceiver and then sends the request. The receiver filters progress broadcasts
 * by theme name and forwards them to a Handler with a short delay. The Handler updates the
 * downloading flag and unregisters the receiver on success or failure; on failure it shows a
 * toast, and on success it starts zip extraction using directory names taken from the ThemeInfo.
 */
package com.weldario.app.unit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.app.unit.compoment.ZipExtractorTaskTheme;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.worker.TemplateWorker;

import java.io.File;

public class DownLoadThemeView {
	private Context context;
	private ProgressBar progressBar;
	/**
	 * Makes unregistering idempotent: a second unRegisterReceiver call does nothing.
	 */
	private boolean isReceiverRegisted;
	private ProgressReceiver receiver;

	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	private static final int DOWNLOADING = 223;

	private String baseName = "";
	private String themeName = "";
	private String mUrl;
	private String mJsUrl;
	private String urlPath = "http://www.themes.example/SdkTheme/";

	private boolean isDownloading = false;
	private OnDownloadCompleteListener downloadCompleteListener;

	private ThemeInfo mThemeInfo;
	
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this object; the toast and the extraction task start from there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DOWNLOADING:
				isDownloading = true;
				break;
			case DOWNLOAD_FAILED:
				isDownloading = false;
				unRegisterReceiver();
				Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_OK:
				mProgress = -1;
				unRegisterReceiver();
				isDownloading = false;
				doZipExtractorWork(downloadCompleteListener);
				break;
			default:
				break;
			}
		}
	};

	private int mProgress = -1;

	public DownLoadThemeView(Context context, ProgressBar progressBar, ThemeInfo themeInfo) {
		this.context = context;
		this.mThemeInfo = themeInfo;
		this.baseName = themeInfo.theme_id;
		this.themeName = themeInfo.letter_paper;
		this.mUrl = themeInfo.down_url;
		this.mJsUrl = themeInfo.down_js;
		this.progressBar = progressBar;
	}

	public void downloadTheme(OnDownloadCompleteListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
		// The receiver is registered before the request is sent, so broadcasts that follow the
		// request right away are not missed.
		registerReceiver();
		TemplateWorker.broadcastDownloadTheme(context, mThemeInfo);
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		receiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_theme");
		CommUtils.registerAppReceiver(context, receiver, filter);
		isReceiverRegisted = true;
	}

	/**
	 * 注销广播
	 */
	public void unRegisterReceiver() {
		if (receiver != null && isReceiverRegisted) {
			context.unregisterReceiver(receiver);
			isReceiverRegisted = false;
		}
	}

	public void doZipExtractorWork(OnDownloadCompleteListener downloadCompleteListener) {
		// Example: theme_id t1 and letter_paper blue read THEME_ZIP_PATH/t1/blue.zip and unpack it
		// into THEME_PATH/t1/blue.
		String pathIn = ResourceManager.THEME_ZIP_PATH + File.separator + baseName + File.separator + themeName + ".zip";
		String pathOut = ResourceManager.THEME_PATH + File.separator + baseName + File.separator + themeName;
		
		ZipExtractorTaskTheme task = new ZipExtractorTaskTheme(pathIn, pathOut, context, true, downloadCompleteListener, baseName, themeName);
		task.execute();
	}
	
	public boolean isDownloading() {
		return this.isDownloading;
	}
	
	public class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				// Broadcasts for other themes skip the bar but still set progress to 0 and mark
				// this object as downloading.
				if(intent.getStringExtra("themeName").equals(themeName)){
					// Codes: -2 fails and 100 completes; any other positive value, including ones
					// above 100, is progress; 0 and the default -3 for a missing extra are
					// ignored.
					int value = intent.getIntExtra("theme", -3);
					if (value == -2) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
					} else if (value == 100) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
					} else if (value > 0) {
						mProgress = value;
						handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						CommLog.e("download template", "当前下载进度："+mProgress);
						// The bar is optional; without one, progress is only stored and logged.
						if (progressBar != null) {
							progressBar.setProgress(mProgress);
						}
					}
				} else {
					mProgress = 0;
					handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
				}
			} else {
				context.unregisterReceiver(receiver);
			}
		}
	}
}
