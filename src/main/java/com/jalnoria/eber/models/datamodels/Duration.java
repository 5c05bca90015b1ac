/*
 * Holds a Gson-mapped pair from JSON: the "text" string and the integer "value", both read-only.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Duration {
    @SerializedName("text")
    private String text;
    @SerializedName("value")
    private int value;

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
