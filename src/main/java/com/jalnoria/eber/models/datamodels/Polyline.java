/*
 * Wraps the single JSON string under "points", returned exactly as received and never parsed.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Polyline {
    @SerializedName("points")
    private String points;

    public String getPoints() {
        return points;
    }
}
