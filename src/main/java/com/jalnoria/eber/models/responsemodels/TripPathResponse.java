package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to getTripPath. The Directions answer arrives as a string, not an object, so Gson does
 * not parse it here.
 */
public class TripPathResponse extends IsSuccessResponse {
    @SerializedName("triplocation")
    private TripLocation triplocation;

    public TripLocation getTriplocation() {
        return triplocation;
    }

    /**
     * The paths saved for a trip: the Google Directions answer from pickup to destination (raw
     * JSON text, empty when none was saved) and the driven path as [latitude, longitude] points.
     */
    public static class TripLocation {
        /**
         * Check for empty text as well as null before parsing it as JSON.
         */
        @SerializedName("googlePickUpLocationToDestinationLocation")
        private String googlePickUpLocationToDestinationLocation;
        /**
         * Same key and shape as in TripHistoryDetailResponse.
         */
        @SerializedName("startTripToEndTripLocations")
        private List<List<Double>> startTripToEndTripLocations;

        public String getGooglePickUpLocationToDestinationLocation() {
            return googlePickUpLocationToDestinationLocation;
        }

        public List<List<Double>> getStartTripToEndTripLocations() {
            return startTripToEndTripLocations;
        }
    }
}
