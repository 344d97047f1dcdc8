/*
 * Starts a background export of all notes through a service intent and follows its progress
 * through broadcasts. exportData sends the request and then registers an ExportReceiver. Each
 * broadcast updates the progress bar and path label and posts messages to a Handler. When the
 * handler sees the finished message, it unregisters the receiver and calls the listener passed to
 * exportData.
 */
package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weldario.app.unit.R;
import com.weldario.mark.model.manager.UserManager;

public class ExportDataReceiver {

	private Context mContext;
	private int mProgress=-1;
	private static final int EXPORT_OK = 1001;
	private static final int EXPORT_FAILED = 1002;
	private static final int EXPORTING = 1003;
	private boolean isDownloading = false;
	/**
	 * Static, so it is shared by all instances, and each registerReceiver call overwrites it with
	 * the newest receiver.
	 */
	public static ExportReceiver receiver;
	private ProgressBar progressBar;
	/**
	 * Lets unRegisterReceiver unregister at most once per registration.
	 */
	private boolean isReceiverRegisted;
	private TextView textView;

	private OnExportCompleteListener exportCompleteListener;

	public interface OnExportCompleteListener {
		void onExportComplete();
	}

	class ExportReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (handler != null) {
				intent.getStringExtra("export_username");
				intent.getStringExtra("export_dataid");
				intent.getStringExtra("export_msg");
				String notaPath = intent.getStringExtra("export_diary_path");
				int current_num = intent.getIntExtra("export_current_num", -1);
				int total_num = intent.getIntExtra("export_total_num", -1);
				int status = intent.getIntExtra("export_status", -1); // 状态 0：成功

				// Progress is shown only when both counts are positive, for example 3 of 8 gives
				// (100*3)/8 = 37 percent; multiplying first keeps small fractions from truncating
				// to zero.
				if (current_num > 0 && total_num > 0) {   //更新进度条
					if(!notaPath.isEmpty()){
						String path = Environment.getExternalStorageDirectory().getAbsolutePath();
						// Strips the external storage root so the label shows the path below it.
						String p = notaPath.replace(path,"");
						textView.setText(context.getString(R.string.account_dialog_path)+p);
						}
					progressBar.setProgress((100 * current_num) / total_num);
					// Both messages use the same 5 ms delay, so EXPORTING is queued ahead of
					// EXPORT_OK and state changes run on the handler's thread.
					handler.sendEmptyMessageDelayed(EXPORTING, 5);
					if (status == 0) { //成功完成备份
						handler.sendEmptyMessageDelayed(EXPORT_OK, 5);
					}
				}
				if (total_num == 0){    //total_num = 0 的时候，表示无数据备份，直接拷贝模板，生成界面
					handler.sendEmptyMessageDelayed(EXPORT_OK, 5);
				}

			}
		}
	}

	public ExportDataReceiver(Context context, ProgressBar progressBar, TextView textView) {
		mContext = context;
		this.progressBar = progressBar;
		this.textView = textView;
	}


	public void exportData(OnExportCompleteListener onExportCompleteListener) {
		exportCompleteListener = onExportCompleteListener;
		Intent intent = new Intent();
		intent.putExtra("username", UserManager
				.getInstance().getUserInfo().loginname);
		intent.putExtra("userid", UserManager
				.getInstance().getUserInfo().userid);
		intent.putExtra("method", "all_note");
		intent.setAction("com.weldario.mark.service.data.export");
		intent.setPackage(mContext.getPackageName());
		mContext.startService(intent);

		registerReceiver();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this object, and the listener and widget updates happen there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case EXPORT_OK:
				mProgress = -1;
				// Unregisters before notifying, so no later progress broadcast reaches this
				// instance after completion.
				unRegisterReceiver();
				isDownloading = false;

				exportCompleteListener.onExportComplete();

				break;
			case EXPORT_FAILED:
				isDownloading = false;
				Toast.makeText(mContext, R.string.account_export_failed,
						Toast.LENGTH_SHORT).show();
				unRegisterReceiver();
				break;
			case EXPORTING:
				isDownloading = true;
				break;
			default:
				break;
			}

		}

	};

	private void registerReceiver() {
		receiver = new ExportReceiver();
		IntentFilter filter = new IntentFilter("com.weldario.mark.service.export_data"); // 进度条的监听
		mContext.registerReceiver(receiver, filter);
		isReceiverRegisted = true;
	}

	public void unRegisterReceiver() {
		// Exceptions from unregistering are printed and swallowed, so a cancel button and the
		// completion path can both call this.
		try {
			if (receiver != null && isReceiverRegisted) {
				mContext.unregisterReceiver(receiver);
				isReceiverRegisted = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
