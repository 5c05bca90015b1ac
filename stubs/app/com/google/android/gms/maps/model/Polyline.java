package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Polyline (the maps renderer cannot run here): draws nothing. */
public final class Polyline {
    public void remove() {
    }
}
