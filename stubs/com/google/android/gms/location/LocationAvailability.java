/**
 * Stand-in for play-services-location's LocationAvailability (Google Play services are not
 * available here): whether positions can be had.
 */
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
