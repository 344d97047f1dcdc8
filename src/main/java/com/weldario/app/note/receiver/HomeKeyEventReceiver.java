/*
 * Listens for broadcasts that close system dialogs, reads their reason extra and, for the home key
 * or lock reasons, may launch GestureVerifyActivity through the context given to the constructor.
 * Whether to launch depends on the stored gesture from UserManager and the static flags on
 * YinjiApplication. isGesture is set to true just before the activity starts, so later broadcasts
 * return early while that flag stays set.
 */
package com.weldario.app.note.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weldario.app.unit.YinjiApplication;
import com.weldario.app.unit.activity.GestureVerifyActivity;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.UserManager;

public class HomeKeyEventReceiver extends BroadcastReceiver{
    private String SYSTEM_REASON = "reason";
    private String SYSTEM_HOME_KEY = "homekey";
    private String SYSTEM_HOME_KEY_LONG = "recentapps";
    private String SYSTEM_DIALOG_REASON_LOCK="lock";//锁屏
    private String SYSTEM_DIALOG_REASON_ASSIST="assist";//samsung 长按Home键
    private Context mContext;

    public HomeKeyEventReceiver(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only ACTION_CLOSE_SYSTEM_DIALOGS is handled; every other action falls through and does
        // nothing.
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra(SYSTEM_REASON);
            // TextUtils.equals accepts a missing reason extra: null matches none of the branches,
            // so nothing happens.
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                //表示按了home键,程序到了后台
                CommLog.e("MainActivity", "表示按了home键,程序到了后台");
                // A home press passes true, so the verify screen gets the home extra and the
                // CLEAR_TOP flag.
                checkGesture(true);
            } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                //表示长按home键,显示最近使用的程序列表
                CommLog.e("MainActivity", "表示长按home键,显示最近使用的程序列表");
            } else if(TextUtils.equals(reason, SYSTEM_DIALOG_REASON_LOCK)){
                //表示锁屏
                CommLog.e("MainActivity", "表示锁屏");
                // A lock launches verification without the home extra or the CLEAR_TOP flag.
                checkGesture(false);
            }else if(TextUtils.equals(reason, SYSTEM_DIALOG_REASON_ASSIST)){
                CommLog.e("MainActivity", "三星    长按home");
            }
        }

    }

    private void checkGesture(boolean home) {
        String gesture = UserManager.getGesture();
        // Returns when no gesture is stored (null or empty), when isGesture is already set, or
        // while isFirstIn is set.
        if(gesture ==null || gesture.equals("") || YinjiApplication.isGesture || YinjiApplication.isFirstIn)return;
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // A missing gesture type defaults to gesture_senior and is persisted through UserManager,
        // so the check below passes for it.
        if(userInfo.gestureType==null || userInfo.gestureType.isEmpty()){
            userInfo.gestureType = "gesture_senior";
            UserManager.setGestureType(userInfo.gestureType);
        }
        String gesturetype = userInfo.gestureType;
        if ("gesture_senior".equals(gesturetype)) {
            CommLog.e("MainActivity", "后台跳转了");
            Intent intent = new Intent(mContext, GestureVerifyActivity.class);
            // Set before the launch so later home or lock broadcasts stop at the guard above.
            YinjiApplication.isGesture = true;
            if(home){
                intent.putExtra("home", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            mContext.startActivity(intent);
        }
    }

}
