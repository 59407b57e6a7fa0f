// Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptor, written from the app's callers.
package com.google.android.gms.maps.model;

/** Names a marker image; the map draws nothing, so it carries nothing. */
public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
