/*
 * Holds the getInvoice reply: the trip, its service type as a CityType, and the wallet balance. A
 * reply with no user_wallet key leaves the balance at 0, which does not count as below zero.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Trip;

public class InvoiceResponse extends IsSuccessResponse {
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("trip_service")
    private CityType tripService;
    /**
     * Below zero when the wallet cannot cover a wallet payment.
     */
    @SerializedName("user_wallet")
    private double userWallet;

    public Trip getTrip() {
        return trip;
    }

    public CityType getTripService() {
        return tripService;
    }

    public double getUserWallet() {
        return userWallet;
    }
}
