/*
 * Watches the system close-dialogs broadcast and reads its reason extra to tell a Home press,
 * recent-apps, lock and assist apart. A Home press and a screen lock both lead to checkGesture,
 * and the other two reasons are only logged. checkGesture starts the gesture verification screen
 * when a gesture is stored and its type is senior. An empty type is defaulted to senior and saved
 * first. The application-wide flag isGesture is set when that screen starts, and while it or
 * isFirstIn is true no further check runs.
 */
package com.weldario.app.diarymmrj.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class HomeKeyEventReceiver extends BroadcastReceiver {
    /**
     * These are the key of the reason extra and the reason values the receiver compares against.
     */
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";// home
    private String SYSTEM_HOME_KEY_LONG = "recentapps";
    private String SYSTEM_DIALOG_REASON_LOCK = "lock";
    private String SYSTEM_DIALOG_REASON_ASSIST = "assist";

    /**
     * Supplied by the constructor and used to start the verification screen, instead of the
     * context passed to onReceive.
     */
    private Context mContext;

    public HomeKeyEventReceiver(Context context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                // 表示按了home键,程序到了后台
                CommLog.e("MainActivity", "表示按了home键,程序到了后台");
                checkGesture(true);
            } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                // 表示长按home键,显示最近使用的程序列表
                CommLog.e("MainActivity", "表示长按home键,显示最近使用的程序列表");
            } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_LOCK)) {
                // 表示锁屏
                CommLog.e("MainActivity", "表示锁屏");
                checkGesture(false);
            } else if (TextUtils.equals(reason, SYSTEM_DIALOG_REASON_ASSIST)) {
                // 三星 长按home
                CommLog.e("MainActivity", "三星    长按home");
            }
        }
    }

    /**
     * 检查手势密码
     */
    private void checkGesture(boolean home) {
        String gesture = UserManager.getGesture();
        // Nothing happens while verification is already showing or while isFirstIn is set, so
        // repeated broadcasts do not stack verification screens.
        if (YinjiApplication.isGesture || YinjiApplication.isFirstIn) {
            return;
        }

        if (gesture != null && !gesture.equals("")) {
            UserInfo userInfo = UserManager.getInstance().getUserInfo();

            // A missing or empty gesture type is set to senior and persisted, so a stored gesture
            // is then always checked.
            if (userInfo.gestureType == null || userInfo.gestureType.isEmpty()) {
                userInfo.gestureType = "gesture_senior";
                UserManager.setGestureType(userInfo.gestureType);
            }

            if (userInfo.gestureType.equals("gesture_senior")) {
                CommLog.e("MainActivity", "后台跳转了");
                Intent intent = new Intent(mContext, GestureVerifyActivity.class);
                // The flag is set before starting the activity, which blocks any further checks
                // from this receiver until the flag is cleared.
                YinjiApplication.isGesture = true;

                // Only the Home path marks the intent with "home" and adds
                // FLAG_ACTIVITY_CLEAR_TOP. The lock path starts the screen without either.
                if (home) {
                    intent.putExtra("home", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                mContext.startActivity(intent);
            }
        }
    }

}
