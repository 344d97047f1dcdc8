/*
 * Starts a template download through a service, follows its progress broadcasts and unpacks the
 * finished archive into a folder named after the template. downloadTemplate passes the archive
 * name and the template's download URL to the service and registers a ProgressReceiver. Matching
 * broadcasts become delayed Handler messages. handleMessage clears the downloading flag,
 * unregisters the receiver, and then extracts the archive or shows a failure toast. The receiver
 * lives in a static field shared by all instances, so while it is registered no instance starts
 * another download.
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
import com.weldario.mark.model.entity.TemplateInfo;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.webeditor.R;
import com.weldario.webeditor.view.WaveView;

import java.io.File;

public class DownLoadTemplate {
	private static final int DOWNLOADING = 223;
	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	public static ProgressReceiver receiver;
	protected Context context;
	protected TemplateInfo mTemplateInfo;
	private WaveView mWaveView;
	private boolean isReceiverRegisted;
	private boolean isDownloading = false;
	private int mProgress = -1;
	private OnDownloadCompleteListener downloadCompleteListener;

	/**
	 * Leaves context, template and wave view null, yet downloadTemplate, the receiver and
	 * doZipExtractorWork all read them.
	 */
	public DownLoadTemplate() {
		super();
	}

	public DownLoadTemplate(Context context,
			TemplateInfo mTemplateInfo,
			WaveView mWaveView) {
		this.context = context;
		this.mTemplateInfo = mTemplateInfo;
		this.mWaveView = mWaveView;
	}

	public void downloadTemplate(OnDownloadCompleteListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
		// A call while the shared receiver is still registered starts nothing and only swaps the
		// listener.
		if (receiver == null || (receiver != null && !receiver.getRegisteFlag())) {
			
			Intent intent = new Intent();
			
			// The archive is named after protocol_name, so "card" gives "card.zip". onReceive and
			// doZipExtractorWork rebuild the same name to recognise this download.
			intent.putExtra("templateName", mTemplateInfo.protocol_name + ".zip");
			intent.putExtra("templateUrl", mTemplateInfo.down_url);
			intent.setAction("com.weldario.mark.app.template.download");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
			// 开始下载后进行广播接收的注册
			registerReceiver();
		}
	}

	private void registerReceiver() {
		receiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter(
				"com.weldario.mark.app.download_progress_template");
		CommUtils.registerAppReceiver(context, receiver, filter);
		receiver.setRegisteFlag(true);
		isReceiverRegisted = true;
	}

	/**
	 * 注销广播
	 */
	public void unRegisterReceiver() {
		try{
			if (receiver != null && isReceiverRegisted
					&& receiver.getRegisteFlag()) {
				context.unregisterReceiver(receiver);
				receiver.setRegisteFlag(false);
				isReceiverRegisted = false;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void doZipExtractorWork(OnDownloadCompleteListener downloadCompleteListener) {
		// For "card" this reads TEMPLATE_ZIP_PATH/card.zip and extracts into TEMPLATE_PATH/card,
		// giving one folder per template.
		String pathIn = ResourceManager.TEMPLATE_ZIP_PATH + File.separator
				+ mTemplateInfo.protocol_name + ".zip";
		String pathOut = ResourceManager.TEMPLATE_PATH + File.separator
				+ mTemplateInfo.protocol_name;
		ZipExtractorTaskTemplate task = new ZipExtractorTaskTemplate(pathIn, pathOut,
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
				if (intent
						.getStringExtra("templateName")
						.equals(mTemplateInfo.protocol_name + ".zip")) {
					// Codes follow the font download but come in the "progress_template" extra. A
					// value of -2 fails, 100 completes, and 1 to 99 redraws the wave view.
					// Anything else, including the missing-extra default -3, is ignored.
					int progress = intent.getIntExtra("progress_template", -3);
					if (progress == -2) {
						// 下载失败的处理
						handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
					} else if (progress == 100) {
						// 下载完成的处理
						handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
					} else if (progress > 0) {
						mProgress = progress;
						handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						CommLog.e("wjk", "当前下载进度：" + mProgress);
						// 刷新进度
						mWaveView.setProgress(mProgress);
						
					}
				} else {
					// A broadcast for another template zeroes this instance's progress yet still
					// marks it as downloading.
					mProgress = 0;
					handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
				}
			}else{
				context.unregisterReceiver(receiver);
			}
		}
	}

	/**
	 * Bound to the Looper of the constructing thread, so the delays set in onReceive (100 ms for
	 * the end states, 5 ms for progress) apply here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_OK:
				mProgress = -1;
				// Unregistering comes before extraction, so progress broadcasts that arrive
				// afterwards are no longer handled.
				unRegisterReceiver();
				isDownloading = false;
				doZipExtractorWork(downloadCompleteListener);
				break;

			case DOWNLOAD_FAILED:
				isDownloading = false;
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.download_failure_wait_try),
						Toast.LENGTH_SHORT).show();
				unRegisterReceiver();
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
