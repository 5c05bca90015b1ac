/*
 * The getTripHistory reply: a list of TripHistory summaries under the trips key.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.TripHistory;

public class TripHistoryResponse extends IsSuccessResponse {
    @SerializedName("trips")
    private List<TripHistory> trips;

    public List<TripHistory> getTrips() {
        return trips;
    }
}
