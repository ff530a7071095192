// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.model.Marker.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps.model;

/** The app only names this type (listener parameters, fields); it calls none of its members. */
public final class Marker {
}
