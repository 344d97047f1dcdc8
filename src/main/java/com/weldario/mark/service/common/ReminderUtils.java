/*
 * Posts the single reminder notification, broadcasts the stop-reminder action, and formats a
 * reminder time as a short label. showNotification wraps a bundle holding the source and the data
 * id into an activity PendingIntent, titles the notification with formatDateText, and posts it
 * under id 2000, the same id NoteBinder.cleanNotification cancels, so each call replaces the
 * previous reminder.
 */
package com.weldario.mark.service.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.service.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 提醒工具类
 */
public class ReminderUtils {
    /**
     * Captured once when the class loads, so CommUtils must already hold a context by the first
     * use of this class.
     */
    private static Context mContext = CommUtils.getContext();

    public static void showNotification(long nextRemindTime, String ContentText, String dataId) {
        // 设置通知启动的意图
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.weldario.mark.app.REMINDER_INFO");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("from", "notification");
        bundle.putString("dataId", dataId);
        notificationIntent.putExtra("bundleData", bundle);
        // Fixed request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
        // its extras, so a tap opens the latest dataId.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 100,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // 设置通知的图标、标题、内容
        CharSequence title = formatDateText(nextRemindTime);
        Notification notification= new Notification.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(ContentText)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
	            .getNotification();
	    notification.flags |= Notification.FLAG_NO_CLEAR;
	    notification.flags =Notification.FLAG_ONGOING_EVENT;
        // 使用notify()可以将之前有相同ID的通知覆盖，而不是重新弹出一个新的通知
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(2000, notification);
    }

    public static void stopReminder() {
        // 发送取消提醒消息
        Intent intent = new Intent();
        intent.setAction(ServiceConst.INTENT_ACTION_REMINDER_STOP);
        CommUtils.getContext().sendBroadcast(intent);
    }

    /**
     * 格式化日期为特定格式。如下<br/>
     * 1.超过当前时间365天以上显示为 yyyy年MM月dd日<br/>
     * 2.今天显示为 今天 HH点mm分<br/>
     * 3.明天显示为 明天 HH点mm分<br/>
     * 4.后天显示为 后天 HH点mm分<br/>
     * 5.其他日期显示为 yyyy年MM月dd日，时间戳为0时返回空串<br/>
     *
     * @param timestamp 毫秒时间戳
     * @return 格式化后日期
     */
    public static String formatDateText(long timestamp) {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        // 取得系统时间
        int mToday = mCalendar.get(Calendar.DAY_OF_YEAR);
        long today = mCalendar.getTimeInMillis();

        mCalendar.setTimeInMillis(timestamp);
        int mDay = mCalendar.get(Calendar.DAY_OF_YEAR);

        // Whole days ahead, truncated: a timestamp 30 hours away gives 108,000,000 / 86,400,000 =
        // 1, and past times give zero or a negative count.
        int days = (int) ((timestamp - today) / (1000 * 3600 * 24));
        String realTime = new SimpleDateFormat("HH点mm分").format(timestamp);
        if (days > 365) {
            realTime = new SimpleDateFormat("yyyy年MM月dd日").format(timestamp);
        } else if ((mDay - mToday) == 0) {
            realTime = "今天" + " " + realTime;
        } else if ((mDay - mToday) == 1) {
            realTime = "明天" + " " + realTime;
        } else if ((mDay - mToday) == 2) {
            realTime = "后天" + " " + realTime;
        } else if (0 != timestamp) {
            realTime = new SimpleDateFormat("yyyy年MM月dd日").format(timestamp);
        } else {
            realTime = "";
        }

        return realTime;
    }
}
