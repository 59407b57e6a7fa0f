// Stand-in for Google Play Services' com.google.android.gms.maps.model.Marker, written from the app's callers.
package com.google.android.gms.maps.model;

/** A marker on a GoogleMap: a position and an icon. */
public final class Marker {
    private final LatLng position;
    private BitmapDescriptor icon;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    /** Test hook: the icon last set, or null for the default marker. */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
