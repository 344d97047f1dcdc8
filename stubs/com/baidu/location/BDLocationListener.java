// Stand-in for the Baidu location SDK (com.baidu.location): there is no location engine here, so no fix is ever delivered.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
