// Stand-in for the Baidu map SDK (not served by any registry here), for Robolectric runs.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The map behind a MapView. There is no renderer, so it keeps what it would show (overlays,
 * status, location data and configuration, info window) for a run to read, and
 * clickMarker/clickMap stand for a person's taps. Worker threads add and clear overlays while the
 * main thread reads, so every piece of state is guarded by this object's lock; listeners are
 * called outside it.
 */
public class BaiduMap {

    static final float DEFAULT_ZOOM = 12f;

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus = new MapStatus(null, DEFAULT_ZOOM);
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private boolean myLocationEnabled;
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap() {
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public synchronized Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        return overlay;
    }

    /** Drops every overlay and the info window. */
    public synchronized void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public synchronized void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** Without a renderer there is nothing to animate: the status changes at once. */
    public synchronized void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public synchronized void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public synchronized void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public synchronized void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public synchronized void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public synchronized void hideInfoWindow() {
        infoWindow = null;
    }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public synchronized void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // Reads for runs.

    public synchronized MapStatus getMapStatus() {
        return mapStatus;
    }

    public synchronized MyLocationData getLocationData() {
        return locationData;
    }

    /** A copy of the overlays, in the order they were added. */
    public synchronized List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(overlays);
    }

    /** The shown info window, or null when none is shown. */
    public synchronized InfoWindow getInfoWindow() {
        return infoWindow;
    }

    // A person's taps on the rendered map.

    /** A tap on the marker: calls the marker-click listener and returns its result (false without one). */
    public boolean clickMarker(Marker marker) {
        OnMarkerClickListener listener;
        synchronized (this) {
            listener = markerClickListener;
        }
        return listener != null && listener.onMarkerClick(marker);
    }
}
