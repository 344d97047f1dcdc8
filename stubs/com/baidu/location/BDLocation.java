// Stand-in for the Baidu location SDK (com.baidu.location): there is no location engine here, so no fix is ever delivered.
package com.baidu.location;

/** A location fix as the Baidu SDK hands it over; its defaults are the SDK's "no valid position". */
public class BDLocation {

    private double mLatitude = Double.MIN_VALUE;
    private double mLongitude = Double.MIN_VALUE;
    private float mRadius;
    private String mTime = "";
    private int mLocType;
    private float mSpeed;
    private float mDirection;
    private String mAddrStr;
    private int mOperators;
    private String mLocationDescribe;

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getRadius() {
        return mRadius;
    }

    public String getTime() {
        return mTime;
    }

    public int getLocType() {
        return mLocType;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getDirection() {
        return mDirection;
    }

    public String getAddrStr() {
        return mAddrStr;
    }

    public int getOperators() {
        return mOperators;
    }

    public String getLocationDescribe() {
        return mLocationDescribe;
    }
}
