// Stand-in for AMap's AMapLocationClient: positions from Android's LocationManager, city from Geocoder (no AMap server).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient implements LocationListener {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports every interval ms (just once with onceLocation); nothing when location is off or not permitted. */
    public void startLocation() {
        stopLocation();
        started = true;
        try {
            Location last = null;
            // Only enabled providers are asked, so with location switched off nothing is requested
            // and no callback comes, where AMap would deliver a location carrying an error code.
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                locationManager.requestLocationUpdates(provider, option.interval, 0, this, Looper.getMainLooper());
            }
            final Location cached = last;
            if (cached != null && option.locationCacheEnable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLocationChanged(cached);
                    }
                });
            }
        } catch (SecurityException noPermission) {
            // Without the permission the request ends silently and the listener is never called,
            // whereas AMap reports failures through the listener as an AMapLocation with a nonzero
            // error code.
            started = false;
        }
    }

    public void stopLocation() {
        started = false;
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!started) return;
        if (option.onceLocation) stopLocation();
        final AMapLocation result = new AMapLocation(location);
        if (!option.needAddress || !Geocoder.isPresent()) {
            deliver(result, null);
            return;
        }
        Geocoder geocoder = new Geocoder(context);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(final List<Address> addresses) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(result, addresses);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                deliver(result, null);
                            }
                        });
                    }
                });
            } else {
                deliver(result, geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1));
            }
        } catch (IOException e) {
            deliver(result, null);
        }
    }

    private void deliver(AMapLocation location, List<Address> addresses) {
        if (addresses != null && !addresses.isEmpty()) {
            Address a = addresses.get(0);
            location.setCity(a.getLocality() != null ? a.getLocality() : a.getAdminArea());
        }
        if (listener != null) listener.onLocationChanged(location);
    }
}
