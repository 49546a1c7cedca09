// Stand-in for Google Maps (com.google.android.gms:play-services-maps, not served before 17, which needs androidx):
// the map's type, which the app only declares.
package com.google.android.gms.maps;

public class GoogleMap {
}
