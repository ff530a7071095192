// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.model.LatLng.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
