// Stand-in for Google Play Services' com.google.android.gms.maps.model.CameraPosition, written from the app's callers.
package com.google.android.gms.maps.model;

/** Where the map's camera looks: a target and a zoom level. */
public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
