// Stand-in for Google Play Services' com.google.android.gms.maps.CameraUpdate, written from the app's callers.
package com.google.android.gms.maps;

/** A camera move for GoogleMap.moveCamera, made by CameraUpdateFactory; the map draws nothing, so it carries nothing. */
public final class CameraUpdate {
    CameraUpdate() {
    }
}
