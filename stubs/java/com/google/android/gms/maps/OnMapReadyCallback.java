// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.OnMapReadyCallback.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
