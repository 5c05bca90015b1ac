/*
 * Gson-mapped details of one city, read through getters; absent keys leave null for the strings
 * and the list and 0 for the two promo flags.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityDetail {
    @SerializedName("_id")
    private String id;
    @SerializedName("countryid")
    private String countryid;
    /**
     * Promo applicability per payment method is an int flag, not a boolean, and 0 when absent.
     */
    @SerializedName("is_promo_apply_for_card")
    private int isPromoApplyForCard;
    @SerializedName("is_promo_apply_for_cash")
    private int isPromoApplyForCash;
    /**
     * [latitude, longitude] of the city centre.
     */
    @SerializedName("cityLatLong")
    private List<Double> cityLatLong;
    @SerializedName("full_cityname")
    private String fullCityname;

    public String getId() {
        return id;
    }

    public String getCountryid() {
        return countryid;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }

    /**
     * Returns the parsed list itself; check for null and for two entries before reading index 1.
     */
    public List<Double> getCityLatLong() {
        return cityLatLong;
    }

    public String getFullCityname() {
        return fullCityname;
    }
}
