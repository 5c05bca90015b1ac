/*
 * Holds one city as Gson reads it, plus a per-object selection flag, and shows its city name when
 * printed.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class BusinessCityDetails {

    @SerializedName("_id")
    private String id;

    @SerializedName("countryname")
    private String countryName;

    @SerializedName("cityname")
    private String cityName;

    @SerializedName("full_cityname")
    private String fullCityName;

    /**
     * Takes the whole cityLatLong array as a list of Double; it is null if the key is absent, and
     * nothing here checks its length.
     */
    @SerializedName("cityLatLong")
    private List<Double> cityLatLongList;

    /**
     * UI state only, with no SerializedName annotation, so it defaults to false after parsing.
     */
    private boolean isSelectedCity;

    public List<Double> getCityLatLongList() {
        return cityLatLongList;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getFullCityName() {
        return fullCityName;
    }

    public String getId() {
        return id;
    }

    public boolean isSelectedCity() {
        return isSelectedCity;
    }

    public void setCityLatLongList(List<Double> cityLatLongList) {
        this.cityLatLongList = cityLatLongList;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setFullCityName(String fullCityName) {
        this.fullCityName = fullCityName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelectedCity(boolean selectedCity) {
        isSelectedCity = selectedCity;
    }

    /**
     * Returns just cityName, so a list widget that labels items with toString, such as an
     * ArrayAdapter, shows the short name rather than fullCityName; it returns null when cityName
     * was absent.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
