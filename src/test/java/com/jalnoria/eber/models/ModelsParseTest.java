package com.jalnoria.eber.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;

import org.junit.Test;

public class ModelsParseTest {

    @Test
    public void tripStatusAnswerFillsTripCityAndGateways() {
        String json = "{\"success\":true,\"message\":\"\",\"error_code\":0,"
                + "\"trip\":{\"_id\":\"t1\",\"unique_id\":42,\"is_provider_status\":4,"
                + "\"is_provider_accepted\":1,\"provider_id\":\"p1\",\"source_location\":[22.5,72.8],"
                + "\"trip_stop_addresses\":[{\"address\":\"Stop\",\"location\":[22.6,72.9]}],"
                + "\"payment_mode\":1,\"is_fixed_fare\":true,\"fixed_price\":12.5,\"promo_id\":\"pr1\"},"
                + "\"city_detail\":{\"_id\":\"c1\",\"countryid\":\"k1\",\"is_promo_apply_for_cash\":1},"
                + "\"payment_gateway\":[{\"id\":10,\"name\":\"Stripe\"}]}";
        TripResponse response = new Gson().fromJson(json, TripResponse.class);
        Trip trip = response.getTrip();
        assertTrue(response.isSuccess());
        assertEquals("t1", trip.getId());
        assertEquals(42, trip.getUniqueId());
        assertEquals(4, trip.getIsProviderStatus());
        assertEquals(1, trip.getIsProviderAccepted());
        assertEquals("p1", trip.getProviderId());
        assertEquals(72.8, trip.getSourceLocation().get(1), 0);
        assertEquals("Stop", trip.getTripStopAddresses().get(0).getAddress());
        assertEquals(1, trip.getPaymentMode());
        assertTrue(trip.isFixedFare());
        assertEquals(12.5, trip.getFixedPrice(), 0);
        assertEquals("pr1", trip.getPromoId());
        assertEquals("k1", response.getCityDetail().getCountryid());
        assertEquals(1, response.getCityDetail().getIsPromoApplyForCash());
        assertEquals(10, response.getPaymentGateway().get(0).getId());
    }

    @Test
    public void loginAnswersGiveUserOrErrorCode() {
        UserDataResponse user = new Gson().fromJson("{\"success\":true,\"message\":\"3\","
                + "\"user_id\":\"u1\",\"token\":\"tok\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"phone\":\"5550100\",\"country_phone_code\":\"+91\",\"is_referral\":1,"
                + "\"is_document_uploaded\":1}", UserDataResponse.class);
        assertTrue(user.isSuccess());
        assertEquals("3", user.getMessage());
        assertEquals("u1", user.getUserId());
        assertEquals("tok", user.getToken());
        assertEquals("Ann", user.getFirstName());
        assertEquals("+91", user.getCountryPhoneCode());
        assertEquals(1, user.getIsReferral());
        assertEquals(1, user.getIsDocumentUploaded());

        UserDataResponse failed = new Gson().fromJson(
                "{\"success\":false,\"error_code\":111}", UserDataResponse.class);
        assertFalse(failed.isSuccess());
        assertEquals(111, failed.getErrorCode());
    }
}
