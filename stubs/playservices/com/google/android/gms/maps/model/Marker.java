// Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker, written from the app's callers.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap: a position; its icon is not drawn, so not kept. */
public final class Marker {
    private final LatLng position;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
    }
}
