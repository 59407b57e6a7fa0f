// Stand-in for Google Play Services' com.google.android.gms.common.GooglePlayServicesClient, written from the app's callers.
package com.google.android.gms.common;

import android.os.Bundle;

/** A client that connects to a service and reports back through the two nested callbacks. */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
