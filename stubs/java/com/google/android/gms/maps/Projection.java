// Stand-in, for local runs and tests, for the Maps SDK's com.google.android.gms.maps.Projection.
// Written from the app's calls, not from the Maps SDK's source.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * What the map's view shows at a camera position: a Web Mercator world of 256 dp tiles, 2^zoom
 * tiles wide, centred on the camera target. With no laid-out view the region is the target alone.
 */
public class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, View view) {
        double widthDp = 0, heightDp = 0;
        if (view != null) {
            float density = view.getResources().getDisplayMetrics().density;
            widthDp = view.getWidth() / density;
            heightDp = view.getHeight() / density;
        }
        double world = 256 * Math.pow(2, camera.zoom);
        double x = (camera.target.longitude + 180) / 360 * world;
        double sinLat = Math.sin(Math.toRadians(camera.target.latitude));
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * world;
        LatLng southwest = toLatLng(x - widthDp / 2, y + heightDp / 2, world);
        LatLng northeast = toLatLng(x + widthDp / 2, y - heightDp / 2, world);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double world) {
        double longitude = x / world * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
