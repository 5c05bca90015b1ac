/*
 * Describes one promo code record that Gson maps field by field from snake_case JSON, with a
 * getter and setter per field and no logic of its own. Every field carries @Expose, so the same
 * fields serialize whether or not the Gson instance filters on that annotation. Most numeric
 * fields are boxed Integers, which stay null when their key is absent, while codeValue is a
 * primitive double that falls back to 0.0.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoCode {
    /**
     * A JSON array of strings; it is null, not an empty list, when the key is missing.
     */
    @Expose

    @SerializedName("cityid")
    private List<String> cityid;
    /**
     * Dates here and below are kept as raw strings; no parsing or range check happens in this
     * class.
     */
    @Expose

    @SerializedName("code_expiry")
    private String codeExpiry;
    /**
     * Boxed, so callers that unbox into int must check for null first or they get a
     * NullPointerException.
     */
    @Expose

    @SerializedName("code_type")
    private Integer codeType;
    @Expose

    @SerializedName("code_uses")
    private Integer codeUses;
    /**
     * Primitive double, so an absent key and an explicit 0 look the same to callers of
     * getCodeValue.
     */
    @Expose

    @SerializedName("code_value")
    private double codeValue;
    @Expose

    @SerializedName("completed_trips_type")
    private Integer completedTripsType;
    @Expose

    @SerializedName("completed_trips_value")
    private Integer completedTripsValue;
    @Expose

    @SerializedName("countryid")
    private String countryid;
    @Expose

    @SerializedName("created_at")
    private String createdAt;
    @Expose

    @SerializedName("description")
    private String description;
    @Expose

    @SerializedName("_id")
    private String id;
    @Expose

    @SerializedName("promocode")
    private String promocode;
    @Expose

    @SerializedName("start_date")
    private String startDate;
    @Expose

    @SerializedName("state")
    private Integer state;
    @Expose

    @SerializedName("updated_at")
    private String updatedAt;
    @Expose

    @SerializedName("user_used_promo")
    private Integer userUsedPromo;
    /**
     * Filled from the JSON key "__v" as a boxed Integer, so it is null when the key is absent.
     */
    @Expose

    @SerializedName("__v")
    private Integer v;

    /**
     * Returns the stored list itself, so callers that modify it change this object's state.
     */
    public List<String> getCityid() {
        return cityid;
    }

    public String getCodeExpiry() {
        return codeExpiry;
    }

    public Integer getCodeType() {
        return codeType;
    }

    public Integer getCodeUses() {
        return codeUses;
    }

    public double getCodeValue() {
        return codeValue;
    }

    public Integer getCompletedTripsType() {
        return completedTripsType;
    }

    public Integer getCompletedTripsValue() {
        return completedTripsValue;
    }

    public String getCountryid() {
        return countryid;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getState() {
        return state;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserUsedPromo() {
        return userUsedPromo;
    }

    public Integer getV() {
        return v;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getCityid.
     */
    public void setCityid(List<String> cityid) {
        this.cityid = cityid;
    }

    public void setCodeExpiry(String codeExpiry) {
        this.codeExpiry = codeExpiry;
    }

    public void setCodeType(Integer codeType) {
        this.codeType = codeType;
    }

    public void setCodeUses(Integer codeUses) {
        this.codeUses = codeUses;
    }

    public void setCodeValue(double codeValue) {
        this.codeValue = codeValue;
    }

    public void setCompletedTripsType(Integer completedTripsType) {
        this.completedTripsType = completedTripsType;
    }

    public void setCompletedTripsValue(Integer completedTripsValue) {
        this.completedTripsValue = completedTripsValue;
    }

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserUsedPromo(Integer userUsedPromo) {
        this.userUsedPromo = userUsedPromo;
    }

    public void setV(Integer v) {
        this.v = v;
    }
}
