// Stand-in for Google Play Services' com.google.android.gms.maps.model.LatLng, written from the app's callers.
package com.google.android.gms.maps.model;

/** An immutable latitude/longitude pair in degrees. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
