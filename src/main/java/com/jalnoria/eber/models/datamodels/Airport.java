/*
 * Holds an airport's address, coordinates and premium-zone flag as Gson reads them from the keys
 * in the annotations.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Airport {

    @SerializedName("address")
    private String address;
    /**
     * Boxed types stay null when the key is absent, so unboxing getLat, getLng or
     * getAirportPremiumZone into a primitive throws NullPointerException.
     */
    @SerializedName("lat")
    private Double lat;
    @SerializedName("lng")
    private Double lng;
    @SerializedName("is_airport_premium_zone")
    private Boolean isAirportPremiumZone;

    public String getAddress() {
        return address;
    }

    public Boolean getAirportPremiumZone() {
        return isAirportPremiumZone;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAirportPremiumZone(Boolean airportPremiumZone) {
        isAirportPremiumZone = airportPremiumZone;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
