/*
 * Runs as a long-lived background service that sets up the shared managers and then serves data
 * work in two ways: bound clients get a DataServiceBinder, and broadcasts with the listed actions
 * reach a DataServiceReceiver registered in onCreate. The order in initService matters. Service
 * context utilities and the user manager are set up first. Default resources then load on a
 * background task, and the location manager is initialized after that. Broadcasts can arrive only
 * once all of these steps are done. Both entry points call into the same UserManager singleton, so
 * the work they start shares its state.
 */
package com.weldario.mark.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.model.manager.LocationManager;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.manager.ApplicationResourceManager;
import com.weldario.mark.service.manager.UserManager;

public class DataService extends Service {

    private DataServiceBinder dataServiceBinder;

    @Override
    public IBinder onBind(Intent intent) {
        CommLog.d("DataService onBind...");
        // A new binder is made on each onBind call, and each binder keeps its own remindBinder
        // link.
        dataServiceBinder = new DataServiceBinder();
        return dataServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells the system not to call onRebind when clients bind again.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommLog.d("DataService onCreate...");
        initService(this);
    }

    private Boolean initService(Context context) {
        // Utilities and the user manager are set up on the calling thread before anything uses
        // them. The default resource load is the only step handed to a background task, so
        // onCreate does not wait for it.
        ServiceContextUtils.initUitls(this);
        UserManager.getInstance().init(this);
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ApplicationResourceManager.getInstance().loadDefaultResource();
            }
        });
        LocationManager.getInstance().init(this);

        DataServiceReceiver dataServiceReceiver = new DataServiceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.weldario.mark.app.service.SWAP_USER");
        intentFilter.addAction("com.weldario.mark.app.service.BUILD_DATA");
        intentFilter.addAction("com.weldario.mark.app.service.DELAY_BUILD_DATA");
        intentFilter.addAction("com.weldario.mark.app.service.MANUAL_SYNC_DATA");
        intentFilter.addAction("com.weldario.mark.app.service.PULL_DATA_AGAIN");
        intentFilter.addAction("com.weldario.mark.app.service.PULL_PROFILE_DATA");
        intentFilter.addAction("com.weldario.mark.app.service.DELETE_DATA");
        intentFilter.addAction("com.weldario.mark.app.service.BUILD_SHARE_DATA");
        // The receiver is registered through the service context, so these broadcasts are handled
        // only while this service lives. Each action is dispatched in
        // DataServiceReceiver.onReceive.
        registerReceiver(dataServiceReceiver, intentFilter);

        return true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed. The
        // intent is never read here, so a null intent on restart changes nothing.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        CommLog.d("MarkService onDestroy...");
        super.onDestroy();
        // As the service goes down, it asks to start a service by this action string, limited to
        // this app's own package.
        Intent mIntent = new Intent();
        mIntent.setAction("weldario.mark.service");
        mIntent.setPackage(getPackageName());
        startService(mIntent);
    }
}
