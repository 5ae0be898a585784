/*
 * Shadows LocationManager and Geocoder so both read the same phone.location triple, which place()
 * rejects unless it splits into exactly three fields.
 */
package host;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host stand-in for where the phone is: the location service's last fix and the Geocoder's city,
 * both from the setting phone.location = "CITY,LATITUDE,LONGITUDE" (e.g. 北京,39.90,116.40).
 * Unset, the phone has no fix. The Geocoder names the city for points within half a degree of it.
 */
public class ShadowPhoneLocation {

    static String[] place() {
        String p = System.getProperty("phone.location", "");
        String[] f = p.split(",");
        return f.length == 3 ? f : null;
    }

    @Implements(LocationManager.class)
    public static class Manager extends ShadowLocationManager {
        @Implementation
        @Override
        protected Location getLastKnownLocation(String provider) {
            String[] p = place();
            if (p == null || LocationManager.PASSIVE_PROVIDER.equals(provider) || !isProviderEnabled(provider)) {
                return super.getLastKnownLocation(provider);
            }
            // Unlike Android, which returns a stored earlier fix, this builds a new fix stamped
            // with the current time on every call.
            Location fix = new Location(provider);
            fix.setLatitude(Double.parseDouble(p[1].trim()));
            fix.setLongitude(Double.parseDouble(p[2].trim()));
            fix.setAccuracy(20);
            fix.setTime(System.currentTimeMillis());
            return fix;
        }
    }

    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> out = new ArrayList<>();
            String[] p = place();
            if (p != null && maxResults > 0 && Math.abs(latitude - Double.parseDouble(p[1].trim())) <= 0.5
                    && Math.abs(longitude - Double.parseDouble(p[2].trim())) <= 0.5) {
                Address a = new Address(Locale.getDefault());
                a.setLocality(p[0].trim());
                a.setLatitude(latitude);
                a.setLongitude(longitude);
                out.add(a);
            }
            return out;
        }

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
            listener.onGeocode(getFromLocation(latitude, longitude, maxResults));
        }
    }
}
