// Stand-in for Google Play Services' com.google.android.gms.maps.model.MarkerOptions, written from the app's callers.
package com.google.android.gms.maps.model;

/** Builder-style options for GoogleMap.addMarker. */
public final class MarkerOptions {
    private LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
