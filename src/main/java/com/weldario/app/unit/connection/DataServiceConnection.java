package com.weldario.app.unit.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.aidl.IDataService;

/**
 * 从桌面快捷方式直接打开编辑页时与 DataService 的连接：连上后把当前用户登录到服务里，
 * 使服务能为该用户同步新写的内容。
 */
public class DataServiceConnection implements ServiceConnection {

    private static final String TAG = "DataServiceConnection";

    private final UserInfo mUserInfo;
    private IDataService mDataService;

    public DataServiceConnection(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommLog.d(TAG, "DataService connected");
        mDataService = IDataService.Stub.asInterface(service);
        if (mUserInfo != null) {
            try {
                mDataService.userLogin(mUserInfo.userid, mUserInfo.password);
            } catch (RemoteException e) {
                CommLog.e(TAG, "userLogin failed: " + e.getMessage());
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CommLog.d(TAG, "DataService disconnected");
        mDataService = null;
    }
}
