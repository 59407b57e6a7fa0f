// Stand-in for Google Play Services' com.google.android.gms.maps.GoogleMap, written from the app's callers.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import com.google.android.gms.location.LocationClient;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing: it keeps its markers, camera, map type, my-location flag and
 * listeners. Methods marked "test hook" are not part of the real API; they let a test read the
 * state and simulate the user's taps.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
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
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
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

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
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

    public void moveCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(
                update.target != null ? update.target : cameraPosition.target, update.zoom);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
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
     * Test hook: a tap on the my-location button (only shown while my-location is enabled). When
     * the listener does not consume it, the camera moves to the device location, keeping the zoom.
     *
     * @return what the listener returned, or false when there is none or the button is hidden.
     */
    public boolean simulateMyLocationButtonClick() {
        if (!myLocationEnabled) {
            return false;
        }
        boolean consumed = onMyLocationButtonClickListener != null
                && onMyLocationButtonClickListener.onMyLocationButtonClick();
        if (!consumed) {
            Location me = getMyLocation();
            if (me != null) {
                cameraPosition = new CameraPosition(
                        new LatLng(me.getLatitude(), me.getLongitude()), cameraPosition.zoom);
            }
        }
        return consumed;
    }
}
