/*
 * Holds a vehicle type's display name and image URL from JSON, both null when their keys are
 * absent; getters only.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class TypeDetails {
    @SerializedName("type_image_url")
    private String typeImageUrl;
    @SerializedName("typename")
    private String typename;

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public String getTypename() {
        return typename;
    }
}
