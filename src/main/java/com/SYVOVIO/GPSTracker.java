/*
 * Empty class with no fields or methods, holding no state.
 */
package com.SYVOVIO;

public class GPSTracker {
}
