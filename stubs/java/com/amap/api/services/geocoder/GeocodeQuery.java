/*
 * Stand-in for AMap's geocoding request (com.amap.api.services.geocoder.GeocodeQuery).
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    private final String locationName;
    private final String city;

    /** city: a city name or an adcode; null or "" searches everywhere. */
    public GeocodeQuery(String locationName, String city) {
        this.locationName = locationName;
        this.city = city;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getCity() {
        return city;
    }
}
