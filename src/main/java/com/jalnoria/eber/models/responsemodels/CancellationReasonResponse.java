/*
 * Adds the cancellation reasons as plain strings, in server order; null when absent.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CancellationReasonResponse extends IsSuccessResponse {
    @SerializedName("reasons")
    private List<String> reasons;

    public List<String> getReasons() {
        return reasons;
    }
}
