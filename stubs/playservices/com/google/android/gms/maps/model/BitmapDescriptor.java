// Stand-in for Google Play Services' com.google.android.gms.maps.model.BitmapDescriptor, written from the app's callers.
package com.google.android.gms.maps.model;

/** Names a marker image; here only by its drawable resource id. */
public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** Test hook: the drawable resource id given to BitmapDescriptorFactory.fromResource. */
    public int getResourceId() {
        return resourceId;
    }
}
