// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi.map;

/** What BaiduMap.addOverlay takes: it builds the overlay that the map then holds. */
public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
