// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi.map;

/** An icon for the map, kept as the drawable resource it was made from. */
public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
