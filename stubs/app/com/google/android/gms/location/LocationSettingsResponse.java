package com.google.android.gms.location;

/** Stand-in for Google Play services' LocationSettingsResponse (the served one needs Google Play services, absent here). */
public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
