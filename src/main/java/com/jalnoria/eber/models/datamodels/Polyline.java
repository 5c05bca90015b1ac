package com.jalnoria.eber.models.datamodels;

import kd.c_2;

/**
 * Holds only a points string; no parsing happens here.
 */
public class Polyline {
    @c_2("points")
    private String points;

    /**
     * May return null when points was never set, so check before use.
     */
    public String getPoints() {
        return points;
    }
}
