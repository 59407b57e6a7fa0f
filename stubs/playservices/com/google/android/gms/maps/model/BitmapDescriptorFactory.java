// Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptorFactory, written from the app's callers.
package com.google.android.gms.maps.model;

/** Makes BitmapDescriptors for marker icons. */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
