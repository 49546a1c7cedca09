/*
 * Two callbacks: one with no data, one receiving a list of Route objects.
 */
package com.SYVOVIO.Modules;

import java.util.List;

public interface DirectionFinderListener {
    void onDirectionFinderStart();
    void onDirectionFinderSuccess(List<Route> route);
}
