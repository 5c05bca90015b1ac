package com.google.android.gms.location;

/** Stand-in for Google Play services' LocationCallback (the served one needs Google Play services, absent here). */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
