// Stand-in for AMap's AMapLocation: a platform Location plus the city found for it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String city;

    public AMapLocation(Location location) {
        super(location);
    }

    /** The city (Geocoder locality), or null when it is unknown. */
    public String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = city;
    }
}
