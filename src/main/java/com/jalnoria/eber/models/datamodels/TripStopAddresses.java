/*
 * Holds one stop's address text and its location list as Gson reads them, each null when absent;
 * getters only, returning the stored list itself.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TripStopAddresses {
    @SerializedName("address")
    private String address;
    /**
     * [latitude, longitude].
     */
    @SerializedName("location")
    private List<Double> location;

    public String getAddress() {
        return address;
    }

    public List<Double> getLocation() {
        return location;
    }
}
