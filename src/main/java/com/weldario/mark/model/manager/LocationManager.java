/*
 * Holds one location client for the app behind a lazily created singleton. init must run before
 * startLocation, stopLocation or requestLocation; until then each of them returns false and does
 * nothing. Results reach the shared listener, and getLocationInfo returns whatever that listener
 * last stored.
 */
package com.weldario.mark.model.manager;

import android.content.Context;

import com.weldario.mark.common.location.BaiduLocationListener;
import com.weldario.mark.common.location.LocationInfo;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager {
    public static LocationManager _p = null;
    private LocationClient mLocationClient = null;
    private BaiduLocationListener bdListener = new BaiduLocationListener();

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (_p == null) {
            _p = new LocationManager();
        }
        return _p;
    }

    /**
     * Each call builds a new client, applies the options and registers the same listener. Any
     * earlier client is replaced without being stopped.
     */
    public Boolean init(Context ctx) {
        mLocationClient = new LocationClient(ctx);
        initLocation();
        mLocationClient.registerLocationListener(bdListener);
        return true;
    }

    private void initLocation() {
        // Options: high-accuracy mode, bd09ll coordinates, address, location description and POI
        // list. The scan span is 5 * 60 * 1000 = 300000 ms, so repeat fixes come every five
        // minutes.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置定位模式，默认高精度
        // LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；
        option.setCoorType("bd09ll");
        // 设置坐标类型，默认gcj02
        // gcj02：国测局坐标；
        // bd09ll：百度经纬度坐标；
        // bd09：百度墨卡托坐标；
        // 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setScanSpan(5 * 60 * 1000);
        // 设置发起定位请求的间隔，int类型，单位ms
        // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有效
        option.setIsNeedAddress(true);
        // GPS stays off, so fixes use the SDK's other sources.
        option.setOpenGps(false);
        // 可选，设置是否使用gps，默认false
        option.setLocationNotify(false);
        // 可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        // 可选，定位SDK内部是一个service，并放到了独立进程。
        // 设置是否在stop的时候杀死这个进程
        option.SetIgnoreCacheException(true);
        // 可选，设置是否收集Crash信息，默认收集，即参数为false
        option.setEnableSimulateGps(false);
        // 可选，设置是否需要过滤GPS仿真结果，默认需要，即参数为false
        mLocationClient.setLocOption(option);
    }

    public Boolean startLocation() {
        if (mLocationClient == null)
            return false;
        mLocationClient.start();
        return true;
    }

    public Boolean stopLocation() {
        if (mLocationClient == null)
            return false;
        mLocationClient.stop();
        return true;
    }

    public Boolean requestLocation() {
        if (mLocationClient == null)
            return false;
        mLocationClient.requestLocation();
        return true;
    }

    /**
     * Reads the listener's field directly and does not trigger a new request.
     */
    public LocationInfo getLocationInfo() {
        return bdListener.locationInfo;
    }
}
