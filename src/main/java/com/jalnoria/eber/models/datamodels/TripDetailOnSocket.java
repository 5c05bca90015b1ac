/*
 * Carries a live trip update: a changed flag, distance and time, the path points so far, and the
 * driver's current position, all as Gson reads them, with getters only.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A trip update pushed on the trip's socket channel.
 */
public class TripDetailOnSocket {
    @SerializedName("is_trip_updated")
    private boolean isTripUpdated;
    @SerializedName("total_distance")
    private double totalDistance;
    @SerializedName("total_time")
    private double totalTime;
    /**
     * Path points as [latitude, longitude] strings.
     */
    @SerializedName("location_array")
    private List<List<String>> locationArray;
    /**
     * [latitude, longitude].
     */
    @SerializedName("provider_locations")
    private List<Double> providerLocations;

    public boolean isTripUpdated() {
        return isTripUpdated;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getTotalTime() {
        return totalTime;
    }

    /**
     * Each point is a pair of strings, so callers convert with Double.parseDouble, which throws on
     * text that isn't a number.
     */
    public List<List<String>> getLocationArray() {
        return locationArray;
    }

    public List<Double> getProviderLocations() {
        return providerLocations;
    }
}
