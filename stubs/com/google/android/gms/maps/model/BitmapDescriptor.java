/**
 * Stand-in for Google Maps' BitmapDescriptor (the Maps service is not reachable here): the
 * drawable resource a marker shows.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
