/*
 * The getScheduledTrips reply: the scheduled trips as Trip objects under scheduled_trips, null
 * when the key is absent.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Trip;

public class SchedulesTripResponse extends IsSuccessResponse {
    @SerializedName("scheduled_trips")
    private List<Trip> scheduledTrips;

    public List<Trip> getScheduledTrips() {
        return scheduledTrips;
    }
}
