/*
 * Holds one row of the trip history list as Gson reads it: trip id, creation time, driver name and
 * picture, fare with its currency and unit, and cancel or completion flags. setUserCreateTime, the
 * one setter, is what allows a header row, whose ints then stay zero and strings null; code that
 * renders rows must check for that before using the other fields.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One past trip in the history list; a row with only userCreateTime set is a date header.
 */
public class TripHistory {
    /**
     * Mapped from _id but named tripId here, whereas Trip names the same key id.
     */
    @SerializedName("_id")
    private String tripId;
    @SerializedName("user_create_time")
    private String userCreateTime;
    @SerializedName("unit")
    private int unit;
    @SerializedName("currency")
    private String currency;
    @SerializedName("currencycode")
    private String currencycode;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String picture;
    @SerializedName("total")
    private double total;
    @SerializedName("is_trip_cancelled")
    private int isTripCancelled;
    @SerializedName("is_trip_cancelled_by_user")
    private int isTripCancelledByUser;
    @SerializedName("is_trip_cancelled_by_provider")
    private int isTripCancelledByProvider;
    @SerializedName("is_trip_completed")
    private int isTripCompleted;
    /**
     * A list, so one trip can carry several booking codes; null when the key is absent.
     */
    @SerializedName("booking_type")
    private List<Integer> bookingType;

    public String getTripId() {
        return tripId;
    }

    public String getUserCreateTime() {
        return userCreateTime;
    }

    public int getUnit() {
        return unit;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencycode() {
        return currencycode;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public double getTotal() {
        return total;
    }

    public int getIsTripCancelled() {
        return isTripCancelled;
    }

    public int getIsTripCancelledByUser() {
        return isTripCancelledByUser;
    }

    public int getIsTripCancelledByProvider() {
        return isTripCancelledByProvider;
    }

    public int getIsTripCompleted() {
        return isTripCompleted;
    }

    public List<Integer> getBookingType() {
        return bookingType;
    }

    public void setUserCreateTime(String userCreateTime) {
        this.userCreateTime = userCreateTime;
    }
}
