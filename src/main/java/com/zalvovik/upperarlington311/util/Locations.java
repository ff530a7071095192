/*
 * Returns the network provider's last known location, or a new empty Location tagged with that
 * provider when none is cached, so callers never receive null; the private constructor throws to
 * block instantiation.
 */
package com.zalvovik.upperarlington311.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class Locations {

    public static Location currentLocation( Context context ) {
        LocationManager locationManager;
        locationManager = (LocationManager) context.
                getSystemService( Context.LOCATION_SERVICE );
        Location location = locationManager
                .getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        if ( location == null ) return new Location( LocationManager.NETWORK_PROVIDER );
        else return location;
    }

    private Locations() {
        throw new AssertionError( "No instances." );
    }

}
