package com.jalnoria.eber.models.datamodels;

import kd.c_2;

/**
 * Coordinates and the premium-zone flag use boxed types, so a key absent from the JSON leaves them
 * null rather than zero or false.
 */
public class Airport {

    @c_2("address")
    private String address;
    @c_2("lat")
    private Double lat;
    @c_2("lng")
    private Double lng;
    @c_2("is_airport_premium_zone")
    private Boolean isAirportPremiumZone;

    public String getAddress() {
        return address;
    }

    /**
     * May return null; unboxing it into a boolean would throw.
     */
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
