// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served before 17, which needs androidx):
// a point on the map, a type the app only declares.
package com.google.android.gms.maps.model;

public class LatLng {
}
