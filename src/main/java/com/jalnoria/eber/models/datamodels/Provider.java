package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class Provider {
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    /**
     * [latitude, longitude].
     */
    @SerializedName("provider_location")
    private List<Double> providerLocation;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public List<Double> getProviderLocation() {
        return providerLocation;
    }
}
