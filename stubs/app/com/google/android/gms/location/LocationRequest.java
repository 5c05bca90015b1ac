package com.google.android.gms.location;

/** Stand-in for Google Play services' LocationRequest (the served one needs Google Play services, absent here). */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    long interval;
    float smallestDisplacement;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** LocationManager has no fastest interval, so this is not used. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    /** Updates always come from the GPS provider, so this is not used. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
