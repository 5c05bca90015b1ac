package com.jalnoria.eber.models.datamodels;

import kd.c_2;

/**
 * Read-only coordinate pair; there are no setters.
 */
public class EndLocation {
    /**
     * Primitive doubles, so unset coordinates read 0.0, a valid position, not null.
     */
    @c_2("lat")
    private double lat;
    @c_2("lng")
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
