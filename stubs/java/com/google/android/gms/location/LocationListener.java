// Stand-in, for local runs and tests, for Play services' com.google.android.gms.location.LocationListener.
// Written from the app's calls, not from Play services' source.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
