/*
 * Tracks the download of a plugin whose file name is built from PluginManager's CPU string.
 * downloadPlugin sets the completion listener, starts an in-app service with the plugin name and
 * URL, and then registers ProgressReceiver. Progress broadcasts for this plugin move a bar and a
 * percentage label. A Handler finishes the cycle by unregistering the receiver and then either
 * showing a failure toast or calling the completion listener.
 */
package com.weldario.app.unit.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.common.component.OnDownloadCompleteListener;
import com.weldario.mark.common.plugin.PluginManager;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;

public class PluginDownView {
	private Context context;
	private ProgressBar progressBar;
	private TextView tv_info;
	private boolean isReceiverRegisted;
	private ProgressReceiver receiver;

	private static final int DOWNLOAD_OK = 221;
	private static final int DOWNLOAD_FAILED = 222;
	private static final int DOWNLOADING = 223;

	private String mUrl;
	private String mPlugin;


	private boolean isDownloading = false;
	private OnDownloadCompleteListener downloadCompleteListener;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case DOWNLOADING:
				isDownloading = true;
				break;
			case DOWNLOAD_FAILED:
				unRegisterReceiver();
				isDownloading = false;
				Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_OK:
				mProgress = -1;
				unRegisterReceiver();
				isDownloading = false;
				// The listener is set only in downloadPlugin, so a success message relies on that
				// call having come first.
				downloadCompleteListener.onDownloadComplete();
				break;
			default:
				break;
			}
		}
	};

	private int mProgress = -1;

	public PluginDownView(Context context, ProgressBar progressBar, TextView tv_info) {
		this.context = context;
		// If the CPU string were arm and the suffix .so, the name would be arm.so and the URL
		// DOWNLOAD_PATH followed by arm.so.
		String pluginName = PluginManager.getPhoneCPU()+PluginManager.PLUGIN_LAST_NAME;
		this.mUrl = PluginManager.DOWNLOAD_PATH+ pluginName;
		this.mPlugin = pluginName;
		
		this.progressBar = progressBar;
		this.tv_info = tv_info;
	}

	public void downloadPlugin(OnDownloadCompleteListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;
		Intent intent = new Intent();
		intent.putExtra("pluginName", mPlugin);
		intent.putExtra("pluginUrl", mUrl);
		intent.setAction("com.weldario.mark.app.font.download");
		// setPackage limits the intent to a service inside this app.
		intent.setPackage(context.getPackageName());
		context.startService(intent);
		//注册广播
		registerReceiver();
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		receiver = new ProgressReceiver();
		IntentFilter filter = new IntentFilter("com.weldario.mark.app.download_progress_plugin");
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

	public boolean isDownloading() {
		return this.isDownloading;
	}
	
	public class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler != null) {
				// Only broadcasts naming this plugin move the bar; any others set progress to 0
				// and still mark a download as running.
				if(intent.getStringExtra("pluginName").equals(mPlugin)){
					// Codes: -2 fails and 100 completes; any other positive value is progress; 0
					// and the default -3 for a missing extra are ignored.
					int value = intent.getIntExtra("progress_plugin", -3);
					if (value == -2) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_FAILED, 100);
					} else if (value == 100) {
						handler.sendEmptyMessageDelayed(DOWNLOAD_OK, 100);
					} else if (value > 0) {
						mProgress = value;
						handler.sendEmptyMessageDelayed(DOWNLOADING, 5);
						CommLog.e("devlog", "当前下载进度："+mProgress);
						// Both widgets are used without checks, so the constructor must get
						// non-null ones; a value of 45 shows as 45% in the label.
						progressBar.setProgress(mProgress);
						tv_info.setText(mProgress+"%");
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
