/*
 * Holds one route leg's steps in JSON order; null when the steps key is absent.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class LegsItem {
    @SerializedName("steps")
    private List<StepsItem> steps;

    public List<StepsItem> getSteps() {
        return steps;
    }
}
