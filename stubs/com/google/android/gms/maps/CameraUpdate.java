/**
 * Stand-in for Google Maps' CameraUpdate (the Maps service is not reachable here): a new target
 * for the camera, keeping its zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
