package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A user on a trip's split payment (trip lists and user search), and the request sent to this
 * user (trip id, payment mode, trip end and payment status).
 */
public class SplitPaymentRequest {
    @SerializedName("_id")
    private String id;
    @SerializedName("user_id")
    private String userId;
    /**
     * -1 not requested, 0 waiting, 1 accepted, 2 resend.
     */
    @SerializedName("status")
    private int status;
    @SerializedName("picture")
    private String picture;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("phone")
    private String phone;
    /**
     * A double, 0 when the key is missing.
     */
    @SerializedName("total")
    private double total;
    @SerializedName("trip_id")
    private String tripId;
    /**
     * A number as text, empty or null while the user has not chosen one.
     */
    @SerializedName("payment_mode")
    private String paymentMode;
    /**
     * Int flags like the ones on Trip. A missing key reads as 0.
     */
    @SerializedName("is_trip_end")
    private int isTripEnd;
    @SerializedName("payment_status")
    private int paymentStatus;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public String getPicture() {
        return picture;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPhone() {
        return phone;
    }

    public double getTotal() {
        return total;
    }

    public String getTripId() {
        return tripId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public int getIsTripEnd() {
        return isTripEnd;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Only status and payment mode change after parsing. Status must be one of -1, 0, 1 or 2 as
     * listed above.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Pass a number as text, or empty or null for no choice yet, to match what the server sends.
     */
    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }
}
