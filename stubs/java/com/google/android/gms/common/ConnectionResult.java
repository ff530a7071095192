// Stand-in, for local runs and tests, for Play services' com.google.android.gms.common.ConnectionResult.
// Written from the app's calls, not from Play services' source.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
