// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi.map;

/** A point of interest on the rendered map; there is no renderer here, so it carries nothing. */
public class MapPoi {
}
