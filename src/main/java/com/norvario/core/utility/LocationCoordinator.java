/*
 * Fills latLon with the last known fix from the first enabled provider that has one, or leaves it
 * null. getLocation is synchronous and clears the previous value first, so callers read latLon
 * right after calling it.
 */
package com.norvario.core.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Pair;

// Reads the device's last known location.
public class LocationCoordinator {

    public Pair<Double, Double> latLon;
    private final Context context;

    public LocationCoordinator(Context context) {
        this.context = context;
    }

    public void getLocation() {
        latLon = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Without location permission, getLastKnownLocation throws SecurityException, which
            // ends the search with latLon still null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    latLon = new Pair<>(location.getLatitude(), location.getLongitude());
                    return;
                }
            }
        } catch (SecurityException e) {
            // no location permission yet: no fix
        }
    }
}
