package com.google.android.gms.location;

/**
 * Stand-in for play-services-location's LocationAvailability (Google Play services are not
 * available here): whether positions can be had.
 */
public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
