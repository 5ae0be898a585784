/*
 * Process-wide holder of the system LocationManager. It is created from the application context on
 * the first getInstance call, so it keeps no activity alive, and later calls ignore their context.
 * After removal the listener field is cleared, so calling removeLocationUpdatesListener a second
 * time does nothing.
 */
package com.lanrenor.fit.utils;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationUtils {

    private static LocationUtils instance;
    private final LocationManager locationManager;
    private LocationListener locationListener;

    private LocationUtils(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * synchronized so two threads racing on the first call can't create two instances.
     */
    public static synchronized LocationUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * Stops location updates; does nothing when no listener is registered.
     */
    public void removeLocationUpdatesListener() {
        if (locationListener != null && locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }
}
