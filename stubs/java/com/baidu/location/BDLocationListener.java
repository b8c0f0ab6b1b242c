// Stand-in for the Baidu location SDK (not served by any registry here), for Robolectric runs.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
