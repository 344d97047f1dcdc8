/*
 * Gives service code a context, shared preferences and device details by delegating to the
 * app-level CommUtils, so both layers read and write one preference store. After initUitls,
 * hasInternet uses the service's own context; before it, the context CommUtils holds.
 */
package com.weldario.mark.service.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldario.mark.common.utils.CommUtils;

/**
 * 服务层的上下文工具：DataService 启动时设置服务的上下文，
 * 偏好设置与设备号和应用层（CommUtils）读写的是同一份，网络状态按服务的上下文查询。
 */
public class ServiceContextUtils {

    private static Context mContext;

    public static void initUitls(Context context) {
        // Keeps the application context when there is one, so the static field does not hold the
        // service itself.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // CommUtils is initialized only when the app layer has not done so, which leaves an
        // existing setup untouched.
        if (CommUtils.getContext() == null) {
            CommUtils.initUitls(mContext);
        }
    }

    private static Context context() {
        return mContext != null ? mContext : CommUtils.getContext();
    }

    // ---------------- 偏好设置（与应用层同一份） ----------------

    public static String getPreference(String key) {
        return CommUtils.getPreference(key);
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue) {
        return CommUtils.getPreferenceBoolean(key, defValue);
    }

    public static void savePreference(String key, boolean value) {
        CommUtils.savePreference(key, value);
    }

    // ---------------- 设备与网络 ----------------

    /**
     * 设备号，即游客（设备用户）的 userid
     */
    public static String getDeviceId() {
        return CommUtils.getDeviceId();
    }

    public static boolean hasInternet() {
        return CommUtils.isNetAvailable(context());
    }

    /**
     * 当前连接的网络是否为 wifi
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as not wifi.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
