// Stand-in for Google Play Services' com.google.android.gms.maps.GoogleMap, written from the app's callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import com.google.android.gms.location.LocationClient;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, map type, my-location flag and its map-click
 * and my-location button listeners. Methods marked "test hook" are not part of the real API; they let a test read the
 * state and simulate the user's taps.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationButtonClickListener {
        /** @return true if the listener consumed the click, false to let the camera move to the user. */
        boolean onMyLocationButtonClick();
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<Marker>();
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;

    /** Made by MapFragment; the context is used to read the device location. */
    GoogleMap(Context context) {
        this.context = context;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** The device's last known location while my-location is enabled, else null. */
    public Location getMyLocation() {
        if (!myLocationEnabled || context == null) {
            return null;
        }
        return LocationClient.lastKnownLocation(context);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        markers.clear();
    }

    /** Nothing is drawn, so the camera is not kept. */
    public void moveCamera(CameraUpdate update) {
    }

    /** Test hook: the markers currently on the map, oldest first (a read-only snapshot). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** Test hook: a tap on the map at point, delivered to the OnMapClickListener if one is set. */
    public void simulateMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /**
     * Test hook: a tap on the my-location button, which shows only while my-location is enabled.
     * Nothing is drawn, so the camera does not move whatever the listener returns.
     */
    public void simulateMyLocationButtonClick() {
        if (myLocationEnabled && onMyLocationButtonClickListener != null) {
            onMyLocationButtonClickListener.onMyLocationButtonClick();
        }
    }
}
