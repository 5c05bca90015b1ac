package com.google.android.gms.maps;

/** Stand-in for Google Maps' OnMapReadyCallback (the maps renderer cannot run here). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
