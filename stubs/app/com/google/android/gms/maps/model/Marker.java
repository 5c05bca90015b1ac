package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' Marker (the maps renderer cannot run here): keeps what is set on it. */
public final class Marker {
    public final String title;
    public final BitmapDescriptor icon;
    public float anchorU;
    public float anchorV;
    private LatLng position;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }
}
