// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.model.VisibleRegion.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
