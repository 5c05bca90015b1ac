package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Maps' Polyline (the maps renderer cannot run here): the line as it was added, until removed. */
public final class Polyline {
    public final List<LatLng> points;
    public final float width;
    public final int color;
    private final List<Polyline> shownOn;

    /** shownOn is the map's list of polylines, which this one leaves when removed. */
    public Polyline(PolylineOptions options, List<Polyline> shownOn) {
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
        this.shownOn = shownOn;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
