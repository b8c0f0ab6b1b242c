// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi.map;

/** Something the map holds and would draw. */
public abstract class Overlay {
}
