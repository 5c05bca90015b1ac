package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.google.gson.JsonObject;
import com.google.firebase.database.FirebaseDatabase;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.utils.PreferenceHelper;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import app.booking.FeedbackFragment;
import app.booking.InvoiceFragment;
import stubserver.StubServer;

/**
 * Jobs B1-B16 of the main screen, logged in against the server stand-in: book a ride, follow it,
 * change its destination, use a promo code, chat with the driver, cancel it, and end it through
 * invoice and feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TripJobsTest.ShadowAddressLookup.class)
public class TripJobsTest {
    private StubServer server;
    private String base;
    /**
     * The user_id and token as JSON members without braces, to which callers add their own members
     * after a comma.
     */
    private String session;
    private MainDrawerActivity activity;

    /** Every address is found, at a spot that depends on its length. */
    @Implements(Geocoder.class)
    public static class ShadowAddressLookup {
        /**
         * The latitude is 23.0 plus the name's length in thousandths. For example, "Airport" (7
         * characters) gives 23.007 and "Railway station" (15 characters) gives 23.015, the value
         * the destination test checks. The longitude is always 72.6.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLatitude(23.0 + name.length() / 1000.0);
            address.setLongitude(72.6);
            return Collections.singletonList(address);
        }
    }

    @Before
    public void logInAndOpenMainScreen() throws Exception {
        server = new StubServer();
        server.documentTypes.remove(0);
        server.settings.addProperty("referral_required", false);
        base = StandIn.start(server);
        JsonObject user = StandIn.account(server, base, "9876543210");
        session = "\"user_id\":\"" + user.get("user_id").getAsString() + "\",\"token\":\""
                + user.get("token").getAsString() + "\"";
        Application app = RuntimeEnvironment.getApplication();
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        // The stored user, token, document flag and city make the launched screens start from this
        // state rather than from the login screens.
        preferences.putUserId(user.get("user_id").getAsString());
        preferences.putSessionToken(user.get("token").getAsString());
        preferences.putIsDocumentUploaded(1);
        preferences.putCityId("city1");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The splash screen starts SelectCityActivity, and started() picks up that intent, so the
        // launch must come before the city picker is built.
        StandIn.launch();
        SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class,
                started(SelectCityActivity.class)).setup().get();
        // Continue is clicked only once it is enabled, and its started intent must be
        // MainDrawerActivity. The main screen counts as ready once the source address has text.
        waitFor(() -> cities.findViewById(R.id.btnContinue).isEnabled());
        cities.findViewById(R.id.btnContinue).performClick();
        activity = Robolectric.buildActivity(MainDrawerActivity.class, started(MainDrawerActivity.class)).setup().get();
        waitFor(() -> text(R.id.tvMapSource).length() > 0);
    }

    @After
    public void stopServer() {
        // The property is cleared along with the server, so no later test sees this test's
        // address.
        StandIn.stop(server);
    }

    private JsonObject call(String method, String json) throws Exception {
        return StandIn.call(base, method, json);
    }

    /**
     * Polls the application's queue of started activities and asserts that the next one is the
     * expected screen, so an unexpected screen fails the test. The one-element array holds the
     * intent because the lambda cannot assign a local variable.
     */
    private static Intent started(Class<?> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private JsonObject serverTrip() throws Exception {
        // Reads the server's current trip for this session, the same trip the app is following.
        return call("getTripStatus", session).getAsJsonObject("trip");
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once. Otherwise,
     * for up to 10 seconds, it runs pending main-looper tasks and sleeps 10 ms between checks, so
     * that results from other threads can be posted and handled. Past the deadline, it fails with
     * "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Returns "" when the view does not exist yet, so waits on length() > 0 can start before the
     * view is inflated.
     */
    private String text(int id) {
        View view = activity.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Acts only on the most recently shown dialog, then runs the main looper so the click's
     * effects are handled before the next step.
     */
    private static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void enterAddress(String address) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etAddress)).setText(address);
        clickInDialog(R.id.btnDone);
    }

    /** Destination "Airport", the first vehicle type, paid in cash; waits for the driver. */
    private void bookRide() throws InterruptedException {
        // Tapping the destination opens the address dialog, and its Done button sends the typed
        // text to ShadowAddressLookup above.
        activity.findViewById(R.id.tvMapDestination).performClick();
        enterAddress("Airport");
        activity.findViewById(R.id.btnRideNow).performClick();
        // Fare estimate, then confirmation, both in the latest dialog; the ride counts as accepted
        // once a driver name is shown.
        clickInDialog(R.id.btnGetFareEstimate);
        clickInDialog(R.id.btnYes);
        waitFor(() -> text(R.id.tvDriverName).length() > 0);
    }

    @Test
    public void bookedRideToChosenDestinationIsAcceptedByDriver() throws Exception {
        bookRide();
        assertEquals("Ravi Ahmedabad", text(R.id.tvDriverName));
        assertEquals("Airport", text(R.id.tvDestinationAddress));
        JsonObject trip = serverTrip();
        assertEquals("Airport", trip.get("destination_address").getAsString());
        // Cash is payment_mode 1 in the server's trip, and is_provider_status 1 is the state
        // straight after booking.
        assertEquals(1, trip.get("payment_mode").getAsInt());
        assertEquals(1, trip.get("is_provider_status").getAsInt());
    }

    @Test
    public void destinationChangesDuringTrip() throws Exception {
        bookRide();
        activity.findViewById(R.id.tvDestinationAddress).performClick();
        enterAddress("Railway station");
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject trip = serverTrip();
        assertEquals("Railway station", trip.get("destination_address").getAsString());
        // The first element of destination_location is the latitude from ShadowAddressLookup: 23.0
        // + 15 / 1000.0 = 23.015.
        assertEquals(23.015, trip.getAsJsonArray("destination_location").get(0).getAsDouble(), 1e-9);
    }

    @Test
    public void unknownPromoCodeIsRefusedAndOfferedOneApplies() throws Exception {
        bookRide();
        activity.findViewById(R.id.ivBtnPromo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.etPromoCode) != null);
        Dialog promoDialog = ShadowDialog.getLatestDialog();
        ((TextView) promoDialog.findViewById(R.id.etPromoCode)).setText("NOPE");
        clickInDialog(R.id.btnApplyPromo);
        waitFor(() -> "Invalid promo code".equals(ShadowToast.getTextOfLatestToast()));
        // The refused code leaves the server's promo_id empty.
        assertEquals("", serverTrip().get("promo_id").getAsString());
        ListView offered = promoDialog.findViewById(R.id.lvPromoCode);
        // Taps the first offered code in the list that the same dialog is still showing.
        offered.performItemClick(null, 0, 0);
        waitFor(() -> text(R.id.ivBtnPromo).startsWith(activity.getString(R.string.text_promo_applied)));
        assertTrue(serverTrip().get("promo_id").getAsString().length() > 0);
    }

    @Test
    public void cardRefusedForARideShowsCashAgain() throws Exception {
        bookRide();
        activity.findViewById(R.id.ivBtnCard).performClick();
        waitFor(() -> "Please add a card first".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.text_cash), text(R.id.tvSelectPayment));
        // The app's trip keeps mode 1 (cash) after the card tap is refused.
        assertEquals(1, activity.currentTrip.getPaymentMode());
    }

    @Test
    public void voidingThePromoForAnotherPaymentModeChangesTheModeOnTheServer() throws Exception {
        server.cities.get(0).getAsJsonObject().addProperty("is_promo_apply_for_card", 0);
        bookRide();
        // A card is added straight on the server, so the later switch to card payment is accepted.
        call("addCard", session + ",\"payment_method\":\"pm_4242\"");
        activity.findViewById(R.id.ivBtnPromo).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lvPromoCode) != null);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPromoCode)).performItemClick(null, 0, 0);
        waitFor(() -> activity.currentTrip.getIsPromoUsed() == 1);
        activity.findViewById(R.id.ivSelectPayment).performClick();
        clickInDialog(R.id.btnCard);
        clickInDialog(R.id.btnYes);
        // Besides the label, this waits until OkHttp has no running calls and the main looper is
        // idle. Every request the switch triggers is then done before the server's trip is read.
        Dispatcher requests = ((OkHttpClient) ApiHelper.getClient().callFactory()).dispatcher();
        waitFor(() -> activity.getString(R.string.text_online).equals(text(R.id.tvSelectPayment))
                && requests.runningCallsCount() == 0 && Shadows.shadowOf(Looper.getMainLooper()).isIdle());
        JsonObject trip = serverTrip();
        // After the switch, the server shows online payment (0) with the promo removed, and no
        // "Invalid promo code" toast was raised along the way.
        assertEquals(0, trip.get("payment_mode").getAsInt());
        assertEquals("", trip.get("promo_id").getAsString());
        assertFalse(ShadowToast.showedToast("Invalid promo code"));
    }

    @Test
    public void chatWithDriverShowsAndClearsUnreadBadge() throws Exception {
        bookRide();
        // The message is written straight into Firebase under the trip's id, as if the driver had
        // sent it, so the main screen shows the unread badge.
        FirebaseDatabase.getInstance().getReference().child(activity.preferenceHelper.getTripId()).push()
                .setValue(new Message("At the gate", 11));
        waitFor(() -> activity.findViewById(R.id.ivHaveMessage).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btnChat).performClick();
        // Builds the chat screen from the intent that the chat button started.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                Shadows.shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.lvChat);
        waitFor(() -> messages.getCount() == 1);
        ((TextView) chat.findViewById(R.id.etChatMessage)).setText("Coming");
        chat.findViewById(R.id.btnChatSend).performClick();
        // Sending adds a second row, and the badge on the main screen is hidden.
        waitFor(() -> messages.getCount() == 2
                && activity.findViewById(R.id.ivHaveMessage).getVisibility() == View.GONE);
        assertEquals("Coming", messages.getItemAtPosition(1));
    }

    @Test
    public void rideIsCancelledWithReason() throws Exception {
        bookRide();
        activity.findViewById(R.id.btnTripCancel).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rcvCancelReason) != null);
        Dialog reasons = ShadowDialog.getLatestDialog();
        RecyclerView list = reasons.findViewById(R.id.rcvCancelReason);
        // Measuring and laying out the RecyclerView creates its row views; without this,
        // getChildAt would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Row 1 is the second cancel reason.
        RadioButton reason = list.getChildAt(1).findViewById(R.id.rbReason);
        reason.performClick();
        reason.performClick();
        assertTrue(reason.isChecked());
        clickInDialog(R.id.btnCancelTrip);
        // The map layout returns once the trip is cancelled, and getTripStatus then answers with
        // error_code 458, the same as after feedback below.
        waitFor(() -> activity.findViewById(R.id.llMapLayout).getVisibility() == View.VISIBLE);
        assertEquals("Your trip was cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(458, call("getTripStatus", session).get("error_code").getAsInt());
    }

    @Test
    public void rideFollowedToItsEndGoesThroughInvoiceAndFeedback() throws Exception {
        bookRide();
        String tripId = serverTrip().get("_id").getAsString();
        for (int status : new int[]{2, 4, 6}) {
            server.advanceTrip(tripId);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.PROVIDER_STARTED"));
            waitFor(() -> activity.currentTrip.getIsProviderStatus() == status);
        }
        // After the last step, the car-id label shows the total-time text and the cancel button is
        // hidden.
        assertEquals(activity.getString(R.string.text_total_time), text(R.id.tvLabelCarId));
        assertEquals(View.GONE, activity.findViewById(R.id.btnTripCancel).getVisibility());
        // One more step, announced by TRIP_END, brings the invoice. Its total must be filled in
        // before the toolbar icon leads on to feedback.
        server.advanceTrip(tripId);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("eber.client.TRIP_END"));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof InvoiceFragment && text(R.id.tvInvoiceTotal).length() > 0);
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof FeedbackFragment && activity.findViewById(R.id.ratingBar) != null);
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(4);
        activity.findViewById(R.id.btnFeedBackDone).performClick();
        // After feedback is sent, the map returns and the server no longer reports a trip.
        waitFor(() -> activity.findViewById(R.id.llMapLayout).getVisibility() == View.VISIBLE);
        assertEquals(458, call("getTripStatus", session).get("error_code").getAsInt());
    }
}
