package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (the Maps service is not reachable here).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
