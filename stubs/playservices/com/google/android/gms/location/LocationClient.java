// Stand-in for Google Play Services' com.google.android.gms.location.LocationClient, written from the app's callers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Location client backed by Android's LocationManager. connect() completes asynchronously: the
 * ConnectionCallbacks.onConnected(null) call is posted to the main looper. getLastLocation()
 * answers the newest last known location over all providers, or null (also when not connected).
 */
public class LocationClient implements GooglePlayServicesClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
    }

    @Override
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return; // disconnected before the connection completed
                }
                connecting = false;
                connected = true;
                if (callbacks != null) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    /** Like the real client, an explicit disconnect does not call onDisconnected. */
    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    public Location getLastLocation() {
        return connected ? lastKnownLocation(context) : null;
    }

    /** Newest last known location over all of LocationManager's providers, or null. */
    public static Location lastKnownLocation(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        for (String provider : lm.getAllProviders()) {
            try {
                Location loc = lm.getLastKnownLocation(provider);
                if (loc != null && (best == null || loc.getTime() > best.getTime())) {
                    best = loc;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or unknown provider: skip it
            }
        }
        return best;
    }
}
