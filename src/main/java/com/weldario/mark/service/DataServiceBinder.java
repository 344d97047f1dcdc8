/*
 * Implements the IDataService binder that clients get from DataService.onBind, turning each call
 * into the matching call on the UserManager singleton. Most methods log, delegate and return true
 * whatever the manager does. The two count queries pass back the manager's number, and the
 * location pair delegates to the LocationManager singleton. userLogin also hands the login to
 * RemindService through a second binding kept in remindBinder, so that field is shared between
 * binder calls and the connection callbacks.
 */
package com.weldario.mark.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.aidl.IDataService;
import com.weldario.mark.service.aidl.IRemindBinder;
import com.weldario.mark.service.manager.UserManager;

public class DataServiceBinder extends IDataService.Stub {
    /**
     * Null until RemindService first connects, and null again after it disconnects. While it is
     * set, later logins reuse it instead of binding again.
     */
    private IRemindBinder remindBinder;

    @Override
    public boolean userLogin(final String userid, final String password) {
        CommLog.d("DataService userLogin...");
        UserManager.getInstance().userLogin(userid, password);
        // 登录的用户也交给提醒服务：首次绑定 RemindService 并开始定时检查提醒，之后只换用户
        try {
            // With a live link only the user is switched. The remind check is started only from
            // onServiceConnected, that is, on a fresh connection.
            if (remindBinder != null) {
                remindBinder.userLogin(userid, password);
                return true;
            }
        } catch (RemoteException e) {
            // If the remote call throws, the method falls through to the bind below and sets up a
            // fresh connection.
            CommLog.e("RemindService userLogin: " + e.getMessage());
        }
        // bindService returns before the connection exists, so this method reports true before
        // RemindService has seen the login. The login itself runs later in onServiceConnected.
        Context context = CommUtils.getContext();
        context.bindService(new Intent(context, RemindService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns a proxy when the service lives in another process, or the
                // service's own object when it lives in the same process.
                remindBinder = IRemindBinder.Stub.asInterface(service);
                try {
                    remindBinder.userLogin(userid, password);
                    remindBinder.setCheckRemind();
                } catch (RemoteException e) {
                    CommLog.e("RemindService userLogin: " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes the next userLogin bind again instead of calling the
                // lost proxy.
                remindBinder = null;
            }
        }, Context.BIND_AUTO_CREATE);
        return true;
    }

    @Override
    public boolean userLogout(String userid) {
        CommLog.d("DataService userLogout...");
        UserManager.getInstance().userLogout(userid);
        return true;
    }

    @Override
    public boolean doPullData(String userid) {
        CommLog.d("DataService doPullData...");
        UserManager.getInstance().doPullData(userid);
        return true;
    }

    @Override
    public boolean doSyncData(String userid) {
        CommLog.d("DataService doSyncData...");
        UserManager.getInstance().doSyncData(userid);
        return true;
    }

    @Override
    public boolean doPullAndSyncData(String userid) {
        CommLog.d("DataService doPullAndSyncData...");
        UserManager.getInstance().doPullAndSyncData(userid);
        return true;
    }

    @Override
    public boolean doAutoPullAndSyncData(String userid) {
        CommLog.d("DataService doPullAndSyncData...");
        UserManager.getInstance().doAutoPullAndSyncData(userid);
        return true;
    }

    @Override
    public boolean doPullPublish(String userid) {
        CommLog.d("DataService doSyncPublish...");
        UserManager.getInstance().doPullPublish(userid);
        return true;
    }

    @Override
    public boolean doSyncFriend(String userid) {
        CommLog.d("DataService doSyncFriend...");
        UserManager.getInstance().doSyncFriend(userid);
        return true;
    }

    @Override
    public boolean doBuildData(String userid, String dataid) {
        CommLog.d("DataService doBuildData...");
        UserManager.getInstance().doBuildData(userid, dataid);
        return true;
    }

    public boolean doBuildShareData(String userid, String dataJSON) {
        CommLog.d("DataService doBuildData...");
        UserManager.getInstance().doBuildShareData(userid, dataJSON);
        return true;
    }

    @Override
    public boolean doDelayBuildData(String userid, String dataid) {
        CommLog.d("DataService doDelayBuildData...");
        UserManager.getInstance().doDelayBuildData(userid, dataid);
        return true;
    }

    @Override
    public boolean doDelData(String userid, String dataid) {
        CommLog.d("DataService doDelData...");
        UserManager.getInstance().doDelData(userid, dataid);
        return true;
    }

    @Override
    public boolean doDelayDelData(String userid, String dataid) {
        CommLog.d("DataService doDelayDelData...");
        UserManager.getInstance().doDelayDelData(userid, dataid);
        return true;
    }

    @Override
    public boolean swapUser(String fromUser, String toUser) {
        CommLog.d("DataService doSwapUser...");
        // This and swapUserData below are the two swap paths. DataServiceReceiver picks
        // swapUserData when the target user has just registered and doSwapUser otherwise, while
        // through the binder the caller picks.
        UserManager.getInstance().doSwapUser(fromUser, toUser);
        return true;
    }

    @Override
    public boolean swapUserData(String fromUser, String toUser) {
        CommLog.d("DataService swapUserData...");
        UserManager.getInstance().swapUserData(fromUser, toUser);
        return true;
    }

    @Override
    public int checkPullDataNum(String userid) {
        CommLog.d("DataService checkPullDataNum...");
        // The count comes straight from UserManager, and nothing here changes it.
        return UserManager.getInstance().checkPullDataNum(userid);
    }

    @Override
    public int checkSyncDataNum(String userid) {
        CommLog.d("DataService checkSyncDataNum...");
        return UserManager.getInstance().checkSyncDataNum(userid);
    }

    @Override
    public boolean startLocation() {
        // Location start and stop write no log line and take no user id; they only delegate.
        LocationManager.getInstance().startLocation();
        return true;
    }

    @Override
    public boolean stopLocation() {
        LocationManager.getInstance().stopLocation();
        return true;
    }

    /**
     * Kept only because IDataService declares it; calls to it have no effect.
     */
    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
                           double aDouble, String aString) {
        // Does nothing
    }

}
