/*
 * Holds the assigned driver's name, picture, position, vehicle details and rating as Gson reads
 * them, with getters only. providerLocation is null when the key is absent, so callers check it
 * before indexing; the getters return the stored values themselves.
 */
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
    @SerializedName("car_brand")
    private String carBrand;
    @SerializedName("car_model")
    private String carModel;
    @SerializedName("car_color")
    private String carColor;
    @SerializedName("car_number")
    private String carNumber;
    /**
     * Kept as a String; parsing it as a number can throw if the server sends text that isn't one.
     */
    @SerializedName("rate")
    private String rate;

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

    public String getCarBrand() {
        return carBrand;
    }

    public String getCarModel() {
        return carModel;
    }

    public String getCarColor() {
        return carColor;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getRate() {
        return rate;
    }
}
