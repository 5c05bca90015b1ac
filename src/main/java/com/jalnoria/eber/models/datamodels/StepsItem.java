/*
 * Wraps one route step's polyline, null when the step's JSON has none.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class StepsItem {
    @SerializedName("polyline")
    private Polyline polyline;

    public Polyline getPolyline() {
        return polyline;
    }
}
