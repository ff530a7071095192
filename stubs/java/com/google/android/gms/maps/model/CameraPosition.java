// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.model.CameraPosition.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
