// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served before 17, which needs androidx):
// a point on the map, its latitude and longitude in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
