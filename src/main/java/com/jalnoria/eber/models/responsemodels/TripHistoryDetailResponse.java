/*
 * The getTripHistoryDetail reply: the trip, its service type, the provider, and the driven path as
 * a list of [latitude, longitude] pairs. The path has the same shape as the one in
 * TripPathResponse.TripLocation, but this reply has no Directions answer.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;

public class TripHistoryDetailResponse extends IsSuccessResponse {
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("trip_service")
    private CityType tripService;
    @SerializedName("provider")
    private Provider provider;
    /**
     * The driven path as [latitude, longitude] points.
     */
    @SerializedName("startTripToEndTripLocations")
    private List<List<Double>> startTripToEndTripLocations;

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Each inner list is one point: index 0 is latitude and index 1 is longitude.
     */
    public List<List<Double>> getStartTripToEndTripLocations() {
        return startTripToEndTripLocations;
    }
}
