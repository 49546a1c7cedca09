/*
 * Mutable holder for one route's distance, duration, start and end addresses and coordinates, and
 * its list of points.
 */
package com.SYVOVIO.Modules;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {
    public Distance distance;
    public Duration duration;
    public String endAddress;
    public LatLng endLocation;
    public String startAddress;
    public LatLng startLocation;

    public List<LatLng> points;
}
