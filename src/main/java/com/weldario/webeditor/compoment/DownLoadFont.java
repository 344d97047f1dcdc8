/*
 * Starts a font download through a service, follows its progress broadcasts and unpacks the
 * downloaded archive once the download ends. downloadFont sends the archive name to the service
 * and registers a ProgressReceiver. onReceive turns each broadcast into a delayed Handler message.
 * handleMessage updates the downloading flag, unregisters the receiver, and then either starts ZIP
 * extraction or shows a failure toast. The receiver sits in a static field shared by every
 * instance, so while any instance has it registered no other instance starts a download.
 */
package com.weldario.webeditor.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.Const;
import com.weldario.webeditor.R;
import com.weldario.webeditor.view.WaveView;

import java.io.File;

public class DownLoadFont {

	private static final int DOWNLOADING = 223;
	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	
	private Context context;
	public static ProgressReceiver receiver;
	private boolean isReceiverRegisted;
	private WaveView wave_view_font;
	private String mFontName = "";
	private boolean isDownloading = false;
	private int ringWidth = 10;
	private int mProgress = -1;
	private OnDownloadCompleteListener downloadCompleteListener;

	public DownLoadFont(Context context, String fontName, WaveView wave_view_font) {
		this.context = context;
		this.wave_view_font = wave_view_font;
		// The stored name always ends in ".ttf". Broadcast tags are matched against it, and the
		// archive name is derived from it.
		this.mFontName = fontName + ".ttf";
	}

	/**
	 * 开始下载字体
	 */
	public void downloadFont(OnDownloadCompleteListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
		
		// A service request goes out only when no receiver exists or the last one was flagged
		// unregistered. A repeated call during an active download only replaces the listener.
		if (receiver == null || (receiver != null && !receiver.getRegisteFlag())) {
			Intent intent = new Intent();
			// Every "ttf" in the name becomes "zip", so "Song.ttf" becomes "Song.zip". That is the
			// archive the service fetches and doZipExtractorWork later opens.
			String fontName = mFontName.replace("ttf", "zip");
			intent.putExtra("fontName", fontName);
			intent.setAction("com.weldario.mark.app.font.download");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			// 开始下载后进行广播接收的注册
 			registerReceiver();
		}
	}

	private void registerReceiver() {
		receiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter(
				"com.weldario.mark.app.download_progress");
		CommUtils.registerAppReceiver(context, receiver, filter);
		receiver.setRegisteFlag(true);
		isReceiverRegisted = true;
	}

	/**
	 * 注销广播
	 */
	private void unRegisterReceiver() {
		// Only the instance that registered the receiver passes the isReceiverRegisted check.
		// Clearing the static field afterwards lets the next downloadFont call start again.
		if (receiver != null && isReceiverRegisted
				&& receiver.getRegisteFlag()) {
			context.unregisterReceiver(receiver);
			receiver.setRegisteFlag(false);
			isReceiverRegisted = false;
			receiver = null;
		}
	}

	public void doZipExtractorWork(OnDownloadCompleteListener downloadCompleteListener) {
		String fontName = mFontName.replace("ttf", "zip");
		String pathIn = Const.FONT_PATH + File.separator  + fontName ;
		String pathOut = Const.FONT_PATH + File.separator;
		ZipExtractorTaskFont task = new ZipExtractorTaskFont(pathIn, pathOut,
				context, true, downloadCompleteListener);
		task.execute();
	}

	public boolean isDownloading() {
		return this.isDownloading;
	}

	public class ProgressReceiver extends BroadcastReceiver {

		private boolean flag = false;

		public boolean getRegisteFlag() {
			return flag;
		}

		public void setRegisteFlag(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			if (handler != null) {
				if (intent.getStringExtra("tag").equals(
						mFontName)) {
					// A value of -2 means failure, 100 means finished, and 1 to 99 updates the
					// wave view. A missing extra gives -3, which is ignored like 0 or -1.
					int progress = intent.getIntExtra("progress", -3);
					if (progress == -2) {
						// 下载失败的处理
						handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
					} else if (progress == 100) {
						// 下载完成的处理
						handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
					} else if (progress > 0) {
						mProgress = progress;
						wave_view_font.setProgress(mProgress);
						handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						CommLog.e("font", "当前下载进度：" + mProgress);
					}
				} else {
					// A broadcast for another font resets this instance's progress to 0 but still
					// marks it as downloading.
					mProgress = 0;
					handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
				}
			}
		}
	}

	/**
	 * Created without a Looper, so messages run on the thread that constructed this object.
	 * DOWNLOADING is the only message that sets isDownloading to true.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_OK:
				mProgress = -1;
				try{
					// If unregistering throws, the flag is still cleared and extraction still
					// runs.
					unRegisterReceiver();
				} catch (Exception e) {
					isDownloading = false;
				}
				isDownloading = false;
				doZipExtractorWork(downloadCompleteListener);
				break;

			case DOWNLOAD_FAILED:
				mProgress = -1;
				try{
					unRegisterReceiver();
				} catch (Exception e) {
					isDownloading = false;
				}
				isDownloading = false;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.download_failure_wait_try),
						Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOADING:
				isDownloading = true;
				break;
			default:
				break;
			}

		}
	};
}
