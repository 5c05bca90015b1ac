/*
 * Holds the fields of one advertisement as Gson reads them from JSON, and exposes each field
 * through a plain getter and setter with no checks or derived values. Gson fills the fields
 * directly by reflection, so the setters are not needed for parsing and only matter to code that
 * builds or edits an instance.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * Holds one advertisement as mapped from the JSON keys named in each SerializedName annotation; the field
 * names differ from those keys, so renaming a key string changes what is read.
 */
public class Advertise {
    @SerializedName("_id")
    private String _id;
    @SerializedName("ads_detail")
    private String adsDetail;
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Kept as a raw int, so a missing key leaves it 0, the same as an explicit 0 in the JSON.
     */
    @SerializedName("location")
    private int location;
    @SerializedName("city_id")
    private String cityId;
    @SerializedName("country_id")
    private String countryId;
    /**
     * The three flags are primitives, so a key that is absent or JSON null leaves them false; for
     * example, an ad with no is_ads_visible key reads as not visible from isAdsVisible.
     */
    @SerializedName("is_ads_expired")
    private boolean isAdsExpired;
    @SerializedName("is_ads_visible")
    private boolean isAdsVisible;
    @SerializedName("is_ads_have_expiry_date")
    private boolean isAdsHaveExpiryDate;
    @SerializedName("unique_id")
    private int uniqueId;
    /**
     * Timestamps stay as the server's strings, and nothing here parses or compares them.
     */
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;

    public String getAdsDetail() {
        return adsDetail;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLocation() {
        return location;
    }

    public int getUniqueId() {
        return uniqueId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    /**
     * The getter keeps the underscore of the field, so callers use get_id and set_id rather than
     * getId.
     */
    public String get_id() {
        return _id;
    }

    public boolean isAdsExpired() {
        return isAdsExpired;
    }

    public boolean isAdsHaveExpiryDate() {
        return isAdsHaveExpiryDate;
    }

    public boolean isAdsVisible() {
        return isAdsVisible;
    }

    public void setAdsDetail(String adsDetail) {
        this.adsDetail = adsDetail;
    }

    public void setAdsExpired(boolean adsExpired) {
        isAdsExpired = adsExpired;
    }

    public void setAdsHaveExpiryDate(boolean adsHaveExpiryDate) {
        isAdsHaveExpiryDate = adsHaveExpiryDate;
    }

    public void setAdsVisible(boolean adsVisible) {
        isAdsVisible = adsVisible;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void set_id(String _id) {
        this._id = _id;
    }
}
