// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi.map;

/** A change of the map status, made by MapStatusUpdateFactory. */
public abstract class MapStatusUpdate {

    abstract MapStatus applyTo(MapStatus current);
}
