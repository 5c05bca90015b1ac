package com.jalnoria.eber.models.datamodels;

import java.util.List;

import kd.c_2;

/**
 * A city entry as received, plus a local selection flag that is not mapped to any JSON key.
 */
public class BusinessCityDetails {

    @c_2("_id")
    private String id;

    @c_2("countryname")
    private String countryName;

    @c_2("cityname")
    private String cityName;

    @c_2("full_cityname")
    private String fullCityName;

    /**
     * Coordinates arrive as a bare list of doubles; this class does not fix their count or order.
     */
    @c_2("cityLatLong")
    private List<Double> cityLatLongList;

    /**
     * UI state only, with no c_2 annotation, so it defaults to false after parsing.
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
     * Returns only the short city name, so any list or adapter that shows items through toString
     * displays this, and shows null when the name is absent.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
