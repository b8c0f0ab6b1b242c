// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi;

import android.content.Context;

/** Nothing to set up: there is no native map engine here. */
public class SDKInitializer {

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
