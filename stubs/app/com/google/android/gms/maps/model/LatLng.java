package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' LatLng (the maps renderer cannot run here); android-maps-utils' PolyUtil builds and reads it. */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Unlike the real LatLng, there is no latitude clamping or longitude wrapping.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
