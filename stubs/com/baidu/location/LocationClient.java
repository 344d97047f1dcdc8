// Stand-in for the Baidu location SDK (com.baidu.location): there is no location engine here, so no fix is ever delivered.
package com.baidu.location;

import android.content.Context;

/** Takes listeners and options; start, stop and requestLocation find no position to report to them. */
public class LocationClient {

    /** requestLocation's answer when the client was not started. */
    private static final int NOT_STARTED = 1;
    /** requestLocation's answer when a request was taken (here it never yields a fix). */
    private static final int REQUEST_TAKEN = 0;

    private boolean mStarted;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public int requestLocation() {
        return mStarted ? REQUEST_TAKEN : NOT_STARTED;
    }
}
