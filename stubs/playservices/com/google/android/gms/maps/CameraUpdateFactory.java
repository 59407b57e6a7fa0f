// Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdateFactory, written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Makes CameraUpdates. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate();
    }
}
