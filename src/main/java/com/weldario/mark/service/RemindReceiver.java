/*
 * Forwards every broadcast it receives to RemindService, by starting that service with a copy of
 * the intent that keeps its action and extras.
 */
package com.weldario.mark.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 闹钟、停止提醒、刷新通知的广播交给提醒服务处理（RemindService.doNotification）
        context.startService(new Intent(intent).setClass(context, RemindService.class));
    }

}
