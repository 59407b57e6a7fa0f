// Stand-in for Google Play Services' com.google.android.gms.common.ConnectionResult, written from the app's callers.
package com.google.android.gms.common;

/** Outcome of a failed client connection; the app only receives it and never reads it. */
public class ConnectionResult {
}
