// Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdate, written from the app's callers.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** A camera move for GoogleMap.moveCamera, made by CameraUpdateFactory. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
