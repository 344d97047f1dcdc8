/*
 * Handles the data-sync service's broadcasts the same way the pull receiver handles pulls.
 * doSyncData stores an OnSyncCompleteListener and registers a ProgressSyncReceiver unless one is
 * already registered, and each broadcast becomes a Handler message delayed by 5 ms. Success,
 * failure, no-network and not-logged-in results all unregister the receiver. Only success and
 * failure reach the listener; the other two just show a toast. In-progress broadcasts only set
 * isDownloading and carry no progress value.
 */
package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.weldario.app.unit.R;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.ToastUtil;

/**
 * 处理Sync的逻辑.
 */
public class DoSyncDataReceiver {

    private static final int SYNC_OK = 221;
    private static final int SYNC_FAILED = 222;
    private static final int SYNCING = 223;
    private static final int SYNC_NONET = 224;
    private static final int SYNC_NO_LOGIN = 225;
    private boolean isDownloading = false;
    private boolean isReceiverRegisted;
    /**
     * Static handle to the most recently registered receiver, shared by all instances.
     */
    public static ProgressSyncReceiver receiver;
    private ProgressSyncReceiver mReceiver;
    private OnSyncCompleteListener syncCompleteListener;
    private Context context;

    public interface OnSyncCompleteListener {
        void onSyncOK();

        void onSyncFailed();
    }

    public DoSyncDataReceiver(Context context) {
        this.context = context;
    }

    /**
     * A second call while a receiver is registered keeps that receiver and only replaces the
     * listener.
     */
    public void doSyncData(OnSyncCompleteListener listener) {
        syncCompleteListener = listener;
        if (mReceiver == null || !isReceiverRegisted || !mReceiver.getRegisteFlag()) {
            registerReceiver();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYNC_OK:
                    unRegisterReceiver();
                    isDownloading = false;
                    syncCompleteListener.onSyncOK();
                    break;
                case SYNC_FAILED:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_failed);
                    syncCompleteListener.onSyncFailed();
                    break;
                case SYNCING:
                    isDownloading = true;
                    break;
                case SYNC_NONET:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_network_error);
                    break;
                case SYNC_NO_LOGIN:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_not_login);
                    break;
            }
        }
    };

    private void registerReceiver() {
        mReceiver = new ProgressSyncReceiver();
        receiver = mReceiver;
        IntentFilter filter = new IntentFilter("com.weldario.mark.service.data_sync");
        context.registerReceiver(mReceiver, filter);
        mReceiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }

    /**
     * Guarded by the same three registration markers as registerReceiver, so a second call does
     * nothing; any exception from the platform is printed and swallowed.
     */
    public void unRegisterReceiver() {
        try {
            if (mReceiver != null && isReceiverRegisted && mReceiver.getRegisteFlag()) {
                context.unregisterReceiver(mReceiver);
                mReceiver.setRegisteFlag(false);
                isReceiverRegisted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class ProgressSyncReceiver extends BroadcastReceiver {

        private boolean flag = false;

        public void setRegisteFlag(boolean flag) {
            this.flag = flag;
        }

        public boolean getRegisteFlag() {
            return flag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (handler != null) {
                String dataId = intent.getStringExtra("sync_dataid");
                //当前同步的note的下标，在同步的时候，下载mark的url和下载rss标签的数据的时候不会刷新这个值
                int currentNum = intent.getIntExtra("sync_current_num", -1);
                //本次同步的总量，在同步的时候，mark的url和rss标签的数据不会刷新此值
                int totalNum = intent.getIntExtra("sync_total_num", -2);
                //同步状态
                int syncStatus = intent.getIntExtra("sync_status", 103);
                String runnerName = intent.getStringExtra("sync_msg");
                CommLog.e("lange", "syncStatus状态：-----------   " + syncStatus + "   sync_total_num:" + totalNum);
                // Status 103, also the default when the extra is missing, means still syncing; 100
                // is success, -101 no network, -102 not logged in, and every other value counts as
                // failure.
                if (syncStatus == 103) {
                    handler.sendEmptyMessageDelayed(SYNCING, 5);
                } else if (syncStatus == -101) {
                    handler.sendEmptyMessageDelayed(SYNC_NONET, 5);
                } else if (syncStatus == -102) {
                    handler.sendEmptyMessageDelayed(SYNC_NO_LOGIN, 5);
                } else if (syncStatus == 100) {
                    handler.sendEmptyMessageDelayed(SYNC_OK, 5);
                } else {
                    handler.sendEmptyMessageDelayed(SYNC_FAILED, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }

        }
    }
}
