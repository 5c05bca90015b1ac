/*
 * Gson target for a Directions JSON body: the status text and the list of routes, which Gson
 * leaves null when the routes key is absent.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.RoutesItem;

/**
 * A Google Directions answer (not the app server's envelope).
 */
public class GoogleDirectionResponse {
    @SerializedName("status")
    private String status;
    @SerializedName("routes")
    private List<RoutesItem> routes;

    public String getStatus() {
        return status;
    }

    public List<RoutesItem> getRoutes() {
        return routes;
    }
}
