/*
 * Gson-mapped pricing for one vehicle type in a city, plus a public isSelected flag that list code
 * can toggle. Prices, distances and tax are doubles that default to 0.0 when their keys are
 * missing, and the nested type_details object is null then.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CityType {
    @SerializedName("min_fare")
    private double minFare;
    @SerializedName("type_details")
    private TypeDetails typeDetails;
    /**
     * An int code for how the vehicle is priced; its values are not interpreted in this class.
     */
    @SerializedName("vehicle_price_type")
    private int vehiclePriceType;
    /**
     * UI state only, not read from JSON.
     */
    public boolean isSelected;
    @SerializedName("_id")
    private String id;
    @SerializedName("base_price")
    private double basePrice;
    @SerializedName("base_price_distance")
    private double basePriceDistance;
    @SerializedName("price_per_unit_distance")
    private double pricePerUnitDistance;
    @SerializedName("price_per_unit_time")
    private double pricePerUnitTime;
    /**
     * Whole-number capacity, 0 when absent.
     */
    @SerializedName("max_space")
    private int maxSpace;
    @SerializedName("tax")
    private double tax;
    @SerializedName("cancellation_fee")
    private double cancellationFee;
    /**
     * Currency code as a plain string; the amounts above carry no currency of their own.
     */
    @SerializedName("currencycode")
    private String currencycode;

    public double getMinFare() {
        return minFare;
    }

    /**
     * Null when type_details is missing, so callers dereference it only after a check.
     */
    public TypeDetails getTypeDetails() {
        return typeDetails;
    }

    public int getVehiclePriceType() {
        return vehiclePriceType;
    }

    public String getId() {
        return id;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public double getBasePriceDistance() {
        return basePriceDistance;
    }

    public double getPricePerUnitDistance() {
        return pricePerUnitDistance;
    }

    public double getPricePerUnitTime() {
        return pricePerUnitTime;
    }

    public int getMaxSpace() {
        return maxSpace;
    }

    public double getTax() {
        return tax;
    }

    public double getCancellationFee() {
        return cancellationFee;
    }

    public String getCurrencycode() {
        return currencycode;
    }
}
