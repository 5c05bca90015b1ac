/*
 * The setDestination reply, which carries the destination the server stored as a two-item
 * [latitude, longitude] list.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class UpdateDestinationResponse extends IsSuccessResponse {
    /**
     * [latitude, longitude].
     */
    @SerializedName("destination_location")
    private List<Double> destinationLocation;

    public List<Double> getDestinationLocation() {
        return destinationLocation;
    }
}
