/*
 * Receives location callbacks and copies each usable fix into one LocationInfo object kept in a
 * public field, which callers read for the latest result. A position where both coordinates hold
 * the sentinel only clears flag and keeps all earlier values. Types 167, 63 and 62 also clear
 * flag, but only after coordinates, radius and time have already been overwritten.
 */
package com.weldario.mark.common.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

public class BaiduLocationListener implements BDLocationListener {

    /**
     * Created once and reused across callbacks, so any field a branch does not set keeps its value
     * from an earlier fix; for example, speed stays from the last type-61 fix while later type-161
     * fixes arrive.
     */
    public LocationInfo locationInfo = new LocationInfo();
    @Override
    public void onReceiveLocation(BDLocation location){
        // 经纬度均为 Double.MIN_VALUE 表示无效位置
        if ((location.getLongitude() == location.getLatitude()) && (location.getLongitude() == 4.9E-324D)) {
            this.locationInfo.flag = false;
        } else {
            this.locationInfo.longitude = location.getLongitude();
            this.locationInfo.latitude = location.getLatitude();
            this.locationInfo.radius = location.getRadius();
            this.locationInfo.time_str = location.getTime();


            // Type 61 alone fills speed and direction, type 161 fills the operator code instead,
            // and type 66 adds nothing; a type not listed here also falls through and is accepted.
            if (location.getLocType() == 61) {
                this.locationInfo.speed = location.getSpeed();
                this.locationInfo.direction = location.getDirection();
                this.locationInfo.address = location.getAddrStr();
            } else if (location.getLocType() == 161) {
                this.locationInfo.operationer = location.getOperators();
                this.locationInfo.address = location.getAddrStr();
            } else if (location.getLocType() == 66) {

            } else if (location.getLocType() == 167) {
                this.locationInfo.flag = false;
                return ;
            } else if (location.getLocType() == 63) {
                this.locationInfo.flag = false;
                return ;
            } else if (location.getLocType() == 62) {
                this.locationInfo.flag = false;
                return ;
            }

            // Reached only by accepted types, since the three rejecting branches return before
            // describe, flag and times are touched.
            this.locationInfo.describe = location.getLocationDescribe();
            this.locationInfo.flag = true;
            // Counts accepted fixes only, so it tells how many callbacks produced usable data
            // rather than how many arrived.
            locationInfo.times++;
        }
    }
}
