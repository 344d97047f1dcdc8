/*
 * Listens for the data-pull service's progress broadcasts and turns each one into a delayed
 * Handler message, so the caller's OnPullCompleteListener, toasts and dialogs run on the thread
 * that created the Handler. doPullData stores the listener and registers a ProgressPullReceiver
 * unless one already counts as registered, which needs mReceiver, isReceiverRegisted and the
 * receiver's own flag to agree. Finished, no-network and need-login results unregister the
 * receiver. A failure keeps it registered and calls onPullFailed. The static receiver field points
 * at the most recently registered receiver.
 */
package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.weldario.app.unit.R;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.ToastUtil;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

/**
 * 处理Pull的逻辑.
 */
public class DoPullDataReceiver {

    public boolean isDownloading = true;
    public static ProgressPullReceiver receiver;
    private boolean isReceiverRegisted;
    private ProgressPullReceiver mReceiver;
    private boolean isRefreshed = true;
    private static final int PULL_OK = 1221;
    private static final int PULL_FAILED = 1222;
    private static final int PULLING = 1223;
    private static final int PULL_NONET = 1224;
    private static final int PULL_NEED_LOGIN = 1225;
    /**
     * Percent of notes pulled, from the last in-progress broadcast that carried a non-zero total;
     * it stays -1 until such a broadcast arrives.
     */
    private int mProgress = -1;
    private OnPullCompleteListener pullCompleteListener;
    private Context context;

    public interface OnPullCompleteListener {
        void onPullFinished();

        void onPullFailed();

        void onPullNotify();
    }

    public DoPullDataReceiver(Context context) {
        this.context = context;
    }

    /**
     * While a registered receiver exists, registration is skipped, so repeated calls only replace
     * the listener that the Handler reports to.
     */
    public void doPullData(OnPullCompleteListener listener) {
        pullCompleteListener = listener;
        if (mReceiver == null || !isReceiverRegisted || !mReceiver.getRegisteFlag()) {
            registerReceiver();
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PULL_OK:
                    unRegisterReceiver();
                    isDownloading = false;
                    pullCompleteListener.onPullFinished();
                    break;
                case PULL_FAILED:
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_failed);
                    pullCompleteListener.onPullFailed();
                    break;
                case PULLING:
                    isDownloading = true;
                    // Throttles progress callbacks: onPullNotify fires while progress is below 10,
                    // including the initial -1, and then only at exact multiples of ten from 20 to
                    // 90. With 7 of 35 notes done, 7*100/35 = 20 and it notifies; 8 of 35 gives 22
                    // and it does not.
                    if (mProgress < 10 || (mProgress == 20 || mProgress == 30 || mProgress == 40 || mProgress == 50 || mProgress == 60 || mProgress == 70 || mProgress == 80 || mProgress == 90)) {
                        pullCompleteListener.onPullNotify();
                    }
                    break;
                case PULL_NONET:
                    unRegisterReceiver();
                    isDownloading = false;
                    ToastUtil.makeText(context, R.string.home_page_sync_network_error);
                    break;
                case PULL_NEED_LOGIN:
                    unRegisterReceiver();
                    isDownloading = false;
                    new MaterialDialog.Builder(context)
                            .title(R.string.home_page_pull_data_title)
                            .content(R.string.home_page_pull_data_content)
                            .positiveText(R.string.template_delete_yes)
                            .cancelable(false)
                            .canceledOnTouchOutside(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // On confirmation, passes the device id to swapUser, sets the
                                    // application's should_* flags to true and opens the login
                                    // screen. CLEAR_TOP with SINGLE_TOP reuses an existing login
                                    // activity instead of stacking a new one.
                                    UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
                                    Intent intent = new Intent();
                                    intent.setClass(context, LoginRegisterActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    YinjiApplication.should_load_note_book_again = true;
                                    YinjiApplication.should_load_collect_book_again = true;
                                    YinjiApplication.should_load_short_cut_again = true;
                                    YinjiApplication.should_load_story_again = true;
                                    YinjiApplication.should_change_background = true;
                                    context.startActivity(intent);
                                }
                            }).show();
                    break;
            }
        }
    };

    /**
     * Always creates a new receiver and points both mReceiver and the static receiver at it.
     */
    private void registerReceiver() {
        mReceiver = new ProgressPullReceiver();
        receiver = mReceiver;
        IntentFilter filter = new IntentFilter("com.weldario.mark.service.data_pull");
        context.registerReceiver(mReceiver, filter);
        mReceiver.setRegisteFlag(true);
        isReceiverRegisted = true;
    }

    /**
     * Unregisters only when all three registration markers agree. Exceptions such as the
     * platform's IllegalArgumentException for an unknown receiver are printed and swallowed.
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

    public class ProgressPullReceiver extends BroadcastReceiver {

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
                String dataId = intent.getStringExtra("pull_dataid");
                //当前同步的note的下标，在同步的时候，下载mark的url和下载rss标签的数据的时候不会刷新这个值
                int currentNum = intent.getIntExtra("pull_current_num", -1);
                //本次同步的总量，在同步的时候，mark的url和rss标签的数据不会刷新此值
                int totalNum = intent.getIntExtra("pull_total_num", 0);
                //同步状态
                int pullStatus = intent.getIntExtra("pull_status", 201);
                String pullMsg = intent.getStringExtra("pull_msg");
                CommLog.e("lange", "pullStatus状态：-----------  " + pullStatus + "  pull_total_num:" + totalNum);
                // Status 201, also the default when the extra is missing, means pulling; 200 means
                // done, -101 means no network, -202 means login is needed, and any other value is
                // treated as failure. Each result is posted 5 ms later instead of being handled
                // here.
                if (pullStatus == 201) {
                    if (totalNum != 0) {
                        // Integer percent: currentNum 3 of totalNum 8 gives 300/8 = 37. A zero
                        // total, which is the default, leaves mProgress unchanged.
                        mProgress = (currentNum * 100 / totalNum);
                    }
                    handler.sendEmptyMessageDelayed(PULLING, 5);
                } else if (pullStatus == 200) {
                    handler.sendEmptyMessageDelayed(PULL_OK, 5);
                } else if (pullStatus == -101) {
                    handler.sendEmptyMessageDelayed(PULL_NONET, 5);
                } else if (pullStatus == -202) {
                    UserInfo mUserInfo = UserManager.getInstance().getUserInfo();
                    // Login is requested only when pull_msg equals the current user's id;
                    // otherwise the broadcast causes no message.
                    if (pullMsg.equals(mUserInfo.userid)) {
                        handler.sendEmptyMessageDelayed(PULL_NEED_LOGIN, 5);
                    }
                } else {
                    handler.sendEmptyMessageDelayed(PULL_FAILED, 5);
                }
            } else {
                context.unregisterReceiver(receiver);
            }

        }
    }
}
