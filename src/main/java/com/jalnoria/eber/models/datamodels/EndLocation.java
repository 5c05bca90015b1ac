/*
 * Holds a latitude/longitude pair read from the JSON keys "lat" and "lng"; a missing key leaves
 * 0.0.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class EndLocation {
    @SerializedName("lat")
    private double lat;
    @SerializedName("lng")
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
