/**
 * Stand-in for Google Maps' OnMapReadyCallback (the Maps service is not reachable here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
