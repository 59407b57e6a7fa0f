// Stand-in for the novoda image loader's com.novoda.imageloader.core.LoaderSettings, written from the app's callers.
package com.novoda.imageloader.core;

import android.content.Context;

/** Settings for ImageManager; only the connection policy is kept. */
public class LoaderSettings {
    private final boolean disconnectOnEveryCall;

    LoaderSettings(boolean disconnectOnEveryCall) {
        this.disconnectOnEveryCall = disconnectOnEveryCall;
    }

    /** True when each HTTP connection is closed after its download. */
    public boolean getDisconnectOnEveryCall() {
        return disconnectOnEveryCall;
    }

    public static class SettingsBuilder {
        private boolean disconnectOnEveryCall;

        public SettingsBuilder withDisconnectOnEveryCall(boolean disconnect) {
            disconnectOnEveryCall = disconnect;
            return this;
        }

        public LoaderSettings build(Context context) {
            return new LoaderSettings(disconnectOnEveryCall);
        }
    }
}
