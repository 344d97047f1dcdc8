/*
 * Binds a page to the data service. When the system connects, the binder is wrapped as
 * IDataService and kept in dataBinder. The given user is then logged in, and after that the
 * fragment's doData receives this connection so it can use the binder. Login comes before doData
 * so the service already knows the user when the page asks it for data. On disconnect dataBinder
 * goes back to null, so callers need to read it and null-check it on each use.
 */
package com.weldario.app.unit.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.weldario.mark.common.base.BaseFragment;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.aidl.IDataService;

/**
 * 首页与 DataService 的连接：连上后把当前用户登录到服务里，再让页面检查是否有待拉取、同步的数据
 * （页面的 doData）。页面通过 dataBinder 调用服务。
 */
public class DataCheckConnectionNote implements ServiceConnection {

    private static final String TAG = "DataCheckConnectionNote";

    /** 服务接口，未连接时为 null */
    public IDataService dataBinder;

    private final UserInfo mUserInfo;
    private final BaseFragment mFragment;

    public DataCheckConnectionNote(UserInfo userInfo, BaseFragment fragment) {
        mUserInfo = userInfo;
        mFragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CommLog.d(TAG, "DataService connected");
        dataBinder = IDataService.Stub.asInterface(service);
        if (mUserInfo != null) {
            // A failed remote login is only logged. The fragment is still called, so doData may
            // run against a service with no logged-in user.
            try {
                dataBinder.userLogin(mUserInfo.userid, mUserInfo.password);
            } catch (RemoteException e) {
                CommLog.e(TAG, "userLogin failed: " + e.getMessage());
            }
        }
        if (mFragment != null) {
            mFragment.doData(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CommLog.d(TAG, "DataService disconnected");
        dataBinder = null;
    }
}
