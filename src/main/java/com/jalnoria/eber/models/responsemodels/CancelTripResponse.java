/*
 * Adds an error text, a payment status and a remaining payment amount to the cancel reply; absent
 * keys leave null, zero and 0.0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class CancelTripResponse extends IsSuccessResponse {
    @SerializedName("error")
    private String error;
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("remaining_payment")
    private double remainingPayment;

    public String getError() {
        return error;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public double getRemainingPayment() {
        return remainingPayment;
    }
}
