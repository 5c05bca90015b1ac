/*
 * Tests that ParseContent stores Gson-parsed server replies where the screens later read them. A
 * user-data reply puts its token and user id into PreferenceHelper. A trip reply fills the
 * CurrentTrip singleton and writes the trip id and a city rule into PreferenceHelper. Both methods
 * return false when success is false. Each test calls init with the application first.
 */
package com.jalnoria.eber.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server answers parsed into the models and stored through ParseContent, as the screens hand them on. */
@RunWith(RobolectricTestRunner.class)
public class ParseContentTest {
    private final ParseContent parseContent = ParseContent.getInstance();
    private final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void loginReplyStoresSessionTokenAndUserIdButNotAFailure() {
        parseContent.init(RuntimeEnvironment.getApplication());
        UserDataResponse failed = new Gson().fromJson("{\"success\":false,\"error_code\":454}", UserDataResponse.class);
        // A failed reply is rejected, yet its error code stays readable on the response.
        assertFalse(parseContent.applyUserDataResponse(failed, true, false));
        assertEquals(454, failed.getErrorCode());
        UserDataResponse response = new Gson().fromJson(
                "{\"success\":true,\"user_id\":\"u1\",\"token\":\"tok\"}", UserDataResponse.class);
        assertTrue(parseContent.applyUserDataResponse(response, true, true));
        assertEquals("tok", preferenceHelper.getSessionToken());
        assertEquals("u1", preferenceHelper.getUserId());
    }

    @Test
    public void tripStatusReplyFillsTheCurrentTrip() {
        parseContent.init(RuntimeEnvironment.getApplication());
        TripResponse response = new Gson().fromJson("{\"success\":true,\"trip\":{\"_id\":\"t1\",\"unique_id\":42,"
                + "\"is_provider_status\":4,\"is_provider_accepted\":1,\"provider_id\":\"p1\","
                + "\"source_location\":[22.5,72.8],\"payment_mode\":1,\"is_fixed_fare\":true,\"promo_id\":\"pr1\"},"
                + "\"city_detail\":{\"_id\":\"c1\",\"is_promo_apply_for_cash\":1}}", TripResponse.class);
        // unique_id 42 becomes the string "42", and index 1 of source_location gives the longitude
        // 72.8. A non-empty promo_id gives isPromoUsed 1, and the city's is_promo_apply_for_cash
        // goes into PreferenceHelper.
        assertTrue(parseContent.applyTripResponse(response));
        CurrentTrip trip = CurrentTrip.getInstance();
        assertEquals("t1", preferenceHelper.getTripId());
        assertEquals("42", trip.getTripNumber());
        assertEquals(4, trip.getIsProviderStatus());
        assertEquals(1, trip.getIsProviderAccepted());
        assertEquals("p1", trip.getProviderId());
        assertEquals(72.8, trip.getSrcLongitude(), 0);
        assertEquals(1, trip.getPaymentMode());
        assertEquals(1, trip.getIsPromoUsed());
        assertTrue(trip.isFixedRate());
        assertEquals(1, preferenceHelper.getPromoApplyForCash());
        // A reply with success false is rejected.
        assertFalse(parseContent.applyTripResponse(new Gson().fromJson("{\"success\":false}", TripResponse.class)));
    }
}
