/*
 * Android service that reacts to reminder intents. On an alarm action it checks the stored
 * reminder against the intent's user, data id and time, then vibrates or plays the chosen sound.
 * It then raises the ring count, saves it through RemindManager, schedules the next wakeup and
 * opens the reminder info screen. A stop action cancels vibration and releases the player, and an
 * update action only asks the binder to refresh. The id, user, time, sound flag and player fields
 * are shared across start commands, and the binder is created on first bind.
 */
package com.weldario.mark.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;

import com.weldario.mark.R;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.RemindInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.binder.NoteBinder;
import com.weldario.mark.service.manager.RemindManager;

import java.io.File;

/**
 * 作用：提醒服务Service
 */
public class RemindService extends Service {

    /**
     * Overwritten by every alarm intent, so they always hold the values of the most recent alarm.
     */
    String dataId;
    String userid;
    long remindTime;

    /**
     * True for sound type 1 even when the file is missing and vibration is used instead.
     */
    boolean isMusic = false;
    /**
     * Released and set to null by the stop action; musicAlarm creates a new one when it finds
     * null.
     */
    MediaPlayer player = new MediaPlayer();
    private boolean isAlarmOn = false;

    /**
     * Application-wide context used for system services and for starting this service and the info
     * activity.
     */
    Context mContext;
    NoteBinder mBinder = null;
    String BinderName = null;


    /**
     * The service's own Context is not attached while the constructor runs, so the context from
     * CommUtils is held instead.
     */
    public RemindService() {
        mContext = CommUtils.getContext();
    }

    /**
     * 通过这个方法返回自定义的Binder实例来与其进行通信
     **/
    @Override
    public IBinder onBind(Intent intent) {
        CommLog.e("RemindService", "onBind");
        // Created lazily so that repeated binds to this instance return the same binder.
        if (mBinder == null) {
            mBinder = new NoteBinder();
        }
        return (IBinder) mBinder;
    }

    @Override
    public void onCreate() {
        CommLog.e("RemindService", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mBinder != null) {
            // Removes the binder's pending checkRemind callback so its handler stops posting work
            // for this instance.
            mBinder.mPeriodicEventHandler.removeCallbacks(mBinder.checkRemind);
        }

        CommLog.e("RemindService", "onDestroy");
        // 服务被销毁后重新启动自身
        Intent localIntent = new Intent(mContext, RemindService.class);
        // The restart intent's action matches no case in doNotification, so the restart only
        // brings the service back and does no reminder work.
        localIntent.setAction("com.weldario.mark.service.REMINDER_SERVICE");
        mContext.startService(localIntent);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CommLog.e("RemindService", "onStartCommand");
        // The intent can be null when the system restarts the service, so nothing is processed in
        // that case.
        if (intent != null) doNotification(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CommLog.e("RemindService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        CommLog.e("RemindService", "onRebind");
        super.onRebind(intent);
    }

    /**
     * 处理三次提醒的查询、判断和设置响铃
     **/
    public void doNotification(Intent intent) {
        String action = intent.getAction();
        CommLog.e("RemindService", "action:" + action);
        // Actions that match no case are ignored.
        if (action != null) switch (action) {
            case "com.weldario.mark.app.REMINDER_ALARM":
                CommLog.e("RemindService", "提醒被激活");

                userid = intent.getStringExtra("username");
                dataId = intent.getStringExtra("dataId");
                // Defaults to 0 when the extra is absent, so validation then passes only if the
                // stored time is also 0.
                remindTime = intent.getLongExtra("remindTime", 0);

                UserInfo userInfo = new UserInfo();
                userInfo.userid = userid;

                RemindManager mRemindManager = new RemindManager(mContext, userInfo);
                // The data record is loaded before the null check, so the lookup happens even for
                // a stale alarm.
                RemindInfo remindInfo = checkRemindIsValid(userid, dataId, remindTime);
                DbDataInfo dbDataInfo = mRemindManager.findDataById(dataId);
                if (remindInfo == null) {
                    CommLog.e("RemindService", "Remind info is null");
                    break;
                } else {
                    if (remindInfo.isAddSystemAlarm == -1) {
                        CommLog.e("仅三次提醒时，三次发生前点击'我知道了'后，之后的提醒不再响");
                        break;
                    } else {
                        // The count is raised before saving, so after the second ring updateRemind
                        // receives remindNumber 2.
                        remindInfo.remindNumber++;
                        CommLog.e("RemindService", "开始提醒第" + remindInfo.remindNumber + "次");
                        // Type 0 vibrates. Type 1 plays the file if it exists and otherwise
                        // vibrates. Any other type gives neither sound nor vibration but still
                        // updates and reschedules.
                        if (remindInfo.remindSongType == 0) {
                            isMusic = false;
                            simpleAlarm(remindInfo, dbDataInfo);
                        } else if (remindInfo.remindSongType == 1) {
                            isMusic = true;
                            // The same uri string is used as a file path for the existence check
                            // and is parsed as a Uri for playback.
                            File file = new File(remindInfo.uri);
                            if (file.exists()) {
                                musicAlarm(remindInfo, dataId);
                            } else {
                                simpleAlarm(remindInfo, dbDataInfo);
                            }
                        }
                        //开始为列表更新主程序提醒状态
                        remindInfo = mRemindManager.updateRemind(remindInfo, dataId);
                        // A null result from updateRemind means no further reminder is registered;
                        // otherwise the updated info schedules the next wakeup.
                        if (remindInfo == null) CommLog.e("记录已无效，不注册下次提醒");
                        else mRemindManager.registerWakeup(remindInfo, dataId);
                        //更新完毕
                    }
                }
                // Reached only after a ring, because a null or cancelled reminder breaks out
                // before the refresh and the activity launch.
                if (mBinder != null) mBinder.refreshNotification();
                Intent UPDATE_LIST = new Intent();
                UPDATE_LIST.setAction("com.weldario.mark.app.REMINDER_INFO");
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                UPDATE_LIST.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("from", "noteservice");
                bundle.putString("dataId", dataId);
                UPDATE_LIST.putExtra("bundleData", bundle);
                mContext.startActivity(UPDATE_LIST);
                break;

            case "com.weldario.mark.app.REMINDER_STOP":
                if (mBinder != null) mBinder.refreshNotification();

                // Vibration is cancelled even if none is running.
                Vibrator vibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
                vibrator.cancel();
                if (player != null) {
                    if (player.isPlaying()) {
                        player.stop();
                        CommLog.d(" player.stop()");
                    }
                    // Nulling the player after release makes a second stop skip this block, and
                    // lets musicAlarm build a fresh player.
                    player.release();
                    player = null;
                    // System dialogs are closed only when a player existed at the time of the
                    // stop.
                    sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
                break;

            case "com.weldario.mark.app.UPDATE_NOTIFICATION":
                if (mBinder != null) mBinder.refreshNotification();
                CommLog.e("mBinder" + mBinder);
                break;
        }
    }

    /**
     * Returns the stored reminder only if both ids are non-empty, the record exists, its time
     * equals the intent's time and isAddSystemAlarm is not -1. For example, an alarm fired for
     * time 1000 after the reminder was moved to 2000 gets null, because 2000 differs from 1000,
     * and is ignored.
     */
    private RemindInfo checkRemindIsValid(String userid, String uuid, long mRemindTime) {
        RemindInfo remindInfo = null;
        if (userid == null || userid.isEmpty() || uuid == null || uuid.isEmpty()) return null;
        // Used only for the log line; the lookup uses the intent's user.
        String currUserId = CommUtils.getPreference("userid");
        CommLog.e("RemindService", "当前用户：" + userid + ";设备用户:" + currUserId);
        UserInfo userInfo = new UserInfo();
        userInfo.userid = userid;
        RemindManager mRemindManager = new RemindManager(mContext, userInfo);
        remindInfo = mRemindManager.getRemindInfo(uuid);
        if (remindInfo == null || remindInfo.remindTime != mRemindTime) remindInfo = null;
        else if (remindInfo.isAddSystemAlarm == -1) remindInfo = null;
        return remindInfo;
    }

    private void setNotification(RemindInfo mRemindInfo, DbDataInfo item) {
        //Notification
        Intent notificationIntent = new Intent();
        notificationIntent.setAction("com.weldario.mark.app.REMINDER_INFO");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("from", "noteservice");
        bundle.putString("dataId", item.dataId);
        notificationIntent.putExtra("bundleData", bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification replaces the extras
        // of the earlier pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker(item.describe)
                .setWhen(System.currentTimeMillis())
                .setContentTitle("印记提醒")
                .setContentText(item.describe)
                .setContentIntent(contentIntent)
                .getNotification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // All of this app's notifications are cleared first, so only the one with id 2000 remains.
        notificationManager.cancelAll();
        notificationManager.notify(2000, notification);
        simpleAlarm(mRemindInfo, item);
    }

    /**
     * 提醒振动
     **/
    private void simpleAlarm(RemindInfo mRemindInfo, DbDataInfo item) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(VIBRATOR_SERVICE);
        // 需要在AndroidManifest.xml中声明android.permission.VIBRATE权限
        vibrator.vibrate(16000);
    }

    private void musicAlarm(RemindInfo mRemindInfo, String dataId) {
        try {
            // A player that exists but is not playing is reset instead, which returns it to idle
            // so setDataSource can be called again.
            if (player != null && player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            }
            if (player == null) player = new MediaPlayer();
            else player.reset();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(mContext, Uri.parse(mRemindInfo.uri));
            player.prepare();
            player.setOnPreparedListener(new PreparedListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the shared player field when preparation completes.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            player.start();
        }
    }


    /**
     * Returns this running instance.
     */
    public RemindService getService() {
        return this;
    }

}
