// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.LocationSource.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
