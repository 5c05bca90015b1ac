/*
 * Gson target shared by createTrip and getTripStatus: the trip, its city details, and the payment
 * gateways offered there.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.Trip;

public class TripResponse extends IsSuccessResponse {
    @SerializedName("trip")
    private Trip trip;
    @SerializedName("city_detail")
    private CityDetail cityDetail;
    /**
     * Parsed as a list even though the key is singular; it is null, not empty, when the key is
     * absent.
     */
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;

    public Trip getTrip() {
        return trip;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }
}
