package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CityType {
    @SerializedName("min_fare")
    private double minFare;
    @SerializedName("type_details")
    private TypeDetails typeDetails;
    @SerializedName("vehicle_price_type")
    private int vehiclePriceType;
    /**
     * UI state only, not read from JSON.
     */
    public boolean isSelected;

    public double getMinFare() {
        return minFare;
    }

    public TypeDetails getTypeDetails() {
        return typeDetails;
    }

    public int getVehiclePriceType() {
        return vehiclePriceType;
    }
}
