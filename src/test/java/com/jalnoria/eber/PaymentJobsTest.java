/*
 * End-to-end Robolectric tests drive the rider's payment, wallet, redeem, split-fare, cancellation
 * and post-trip screens against a fresh StubServer, checking both what the screens show and what
 * the server records. Before each test, start boots the server, initializes ServerConfig, clears
 * the SocketManager socket and CurrentTrip, and signs in a new account by writing its token and id
 * to PreferenceHelper. Setup and checks call the server directly through call with JSON from
 * session. The screens' requests and socket events finish asynchronously, so assertions wait
 * through await, which pumps the main looper. stop shuts the server down afterwards.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.SocketManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpRequest;
import java.time.Duration;

import io.socket.client.Socket;
import stubserver.StubServer;

/**
 * Jobs C3-C7, D4, B10-B13, B15 and B16 through the real screens, logged in, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    /**
     * JUnit creates a new instance per test, so each test gets its own server; StandIn.start
     * returns the base URL that call and the success URL use.
     */
    private final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;
    /**
     * The account signed in during setup; tests that sign in a second rider must sign this one
     * back in before its screens act for it.
     */
    private JsonObject user;

    @Before
    public void start() throws Exception {
        base = StandIn.start(server);
        ServerConfig.initialize(app);
        // The app keeps one socket for its life; each test's server has its own port.
        Field socket = SocketManager.class.getDeclaredField("socket");
        socket.setAccessible(true);
        // The old socket is closed before the field is cleared, so no connection to a previous
        // test's server stays open; the field is reached by reflection as it is private.
        if (socket.get(SocketManager.getInstance()) != null) ((Socket) socket.get(SocketManager.getInstance())).close();
        socket.set(SocketManager.getInstance(), null);
        // CurrentTrip is process-wide; clearing it and its currency code keeps one test's trip and
        // currency from reaching the next.
        CurrentTrip.getInstance().clear();
        CurrentTrip.getInstance().setCurrencyCode(null);
        user = signIn(account("9876543210"));
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /**
     * A supplier that may throw, so polled lambdas can call the server, which throws checked
     * exceptions.
     */
    private interface Value<T> {
        T get() throws Exception;
    }

    /** Idles the main thread until the value is there (and not false). */
    private static <T> T await(Value<T> value) throws Exception {
        // Polls up to 500 times; each round advances the main looper by 10 ms of simulated time
        // and sleeps 10 ms for background threads, so it gives up after at least 5 s of real
        // sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            T v = value.get();
            // Null and Boolean.FALSE both mean not yet; any other value, including true, 0 or an
            // empty string, ends the wait and is returned, so conditions are written as booleans.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing arrived");
    }

    /** The dialog shown last, once it is showing, holds the view and is not the one given. */
    private static Dialog newDialog(Dialog old, int view) throws Exception {
        // With old as null it waits for the first matching dialog; passing the previous dialog
        // makes it wait for a replacement even while the previous one is still the latest.
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != old && d.isShowing() && d.findViewById(view) != null ? d : null;
        });
    }

    private JsonObject call(String method, String json) throws Exception {
        return StandIn.call(base, method, json);
    }

    private JsonObject account(String phone) throws Exception {
        return StandIn.account(server, base, phone);
    }

    /**
     * Signing in only writes the token and user id into PreferenceHelper; screens opened
     * afterwards send requests as that account, which is how the split tests switch riders on one
     * device.
     */
    private JsonObject signIn(JsonObject account) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        preferences.putSessionToken(account.get("token").getAsString());
        preferences.putUserId(account.get("user_id").getAsString());
        return account;
    }

    /**
     * Returns JSON members without braces, so callers append more after a comma; for example
     * user_id u1 and token t1 give "user_id":"u1","token":"t1","type":10.
     */
    private static String session(JsonObject account) {
        return "\"user_id\":\"" + account.get("user_id").getAsString() + "\",\"token\":\""
                + account.get("token").getAsString() + "\",\"type\":10";
    }

    /** A card entered on the server's hosted card page, as the rider types it there. */
    private void enterCard(String page, String number) throws Exception {
        // The form is posted straight from the test to the server; the app sees the card only when
        // it next fetches the card list.
        StandIn.send(HttpRequest.newBuilder(URI.create(page)).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("card_number=" + number)));
    }

    private void addCard(String number) throws Exception {
        // initPayStack answers with the authorization_url of the hosted page, and entering the
        // number there adds the card to the signed-in user.
        enterCard(call("initPayStack", session(user) + ",\"payment_gateway_type\":11")
                .get("authorization_url").getAsString(), number);
    }

    private JsonObject wallet() throws Exception {
        // Reads the user's cards, wallet balance and is_use_wallet flag as the server holds them,
        // to check what a screen action changed.
        return call("getCardsAndWallet", session(user));
    }

    /** A trip of the user, paid in cash, with its driver on the way (status 1). */
    private String trip() throws Exception {
        return trip(1);
    }

    private String trip(int paymentMode) throws Exception {
        // Picks the first vehicle type of city1 and creates a trip with fixed coordinates; the
        // returned trip id is what advanceTrip and getInvoice take.
        String type = call("getVehicleTypes", session(user) + ",\"city_id\":\"city1\"")
                .getAsJsonArray("citytypes").get(0).getAsJsonObject().get("_id").getAsString();
        return call("createTrip", session(user) + ",\"service_type_id\":\"" + type + "\",\"latitude\":23.03,"
                + "\"longitude\":72.58,\"d_latitude\":23.06,\"d_longitude\":72.6,\"source_address\":\"Home\","
                + "\"payment_mode\":" + paymentMode).getAsJsonObject("trip").get("_id").getAsString();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible, so views exist and the screen's first
        // requests have been sent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private PaymentActivity payments() {
        return open(PaymentActivity.class, new Intent(app, PaymentActivity.class).putExtra("is_click_inside_drawer", true));
    }

    private static View row(Activity activity, int list, int position) throws Exception {
        RecyclerView recycler = activity.findViewById(list);
        // getChildAt counts laid-out children, not adapter positions; the two agree only while
        // every row up to that one is on screen.
        return await(() -> recycler.getChildAt(position));
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void listsCardsAndMakesAnotherOneDefault() throws Exception {
        addCard("4242424242424242");
        addCard("5555555555554444");
        PaymentActivity payments = payments();
        // Clicking the second row asks the server to make that card default; the server is polled
        // until card 1 has is_default 1 before the tick is checked.
        row(payments, R.id.card_recycler_view, 1).performClick();
        await(() -> wallet().getAsJsonArray("card").get(1).getAsJsonObject().get("is_default").getAsInt() == 1);
        assertEquals(View.VISIBLE, row(payments, R.id.card_recycler_view, 1).findViewById(R.id.ivSelected).getVisibility());
    }

    @Test
    public void deletesACard() throws Exception {
        addCard("4242424242424242");
        PaymentActivity payments = payments();
        row(payments, R.id.card_recycler_view, 0).findViewById(R.id.ivDelete).performClick();
        // The confirmation is read without waiting, so the delete click must show it at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // tvNoItem shows once the list reloads empty, marking the delete as done before the server
        // is checked for zero cards.
        await(() -> payments.findViewById(R.id.tvNoItem).getVisibility() == View.VISIBLE);
        assertEquals(0, wallet().getAsJsonArray("card").size());
    }

    @Test
    public void turnsWalletUseOnAndOff() throws Exception {
        PaymentActivity payments = payments();
        View walletSwitch = payments.findViewById(R.id.switchWalletUsed);
        // Each click flips the switch and sends the new value; the second wait passes only once
        // the server sees the flag back at 0.
        walletSwitch.performClick();
        await(() -> wallet().get("is_use_wallet").getAsInt() == 1);
        walletSwitch.performClick();
        await(() -> wallet().get("is_use_wallet").getAsInt() == 0);
    }

    @Test
    public void addsACardOnTheHostedPageButItsChargeAnswersUnpaid() throws Exception {
        PaymentActivity payments = payments();
        payments.findViewById(R.id.btnAddCard).performClick();
        // The add-card button starts a screen for result whose intent carries the hosted page's
        // authorization_url.
        Intent page = await(() -> shadowOf(payments).getNextStartedActivityForResult()).intent;
        // The card is entered on the server before the page screen opens, so the success URL below
        // refers to a card the server already holds.
        enterCard(page.getStringExtra("authorization_url"), "4242424242424242");
        PayStackPaymentActivity hosted = open(PayStackPaymentActivity.class, page);
        WebView web = hosted.findViewById(R.id.webview);
        // The WebView client is called with the success URL instead of loading a page; the screen
        // must recognise it and finish with RESULT_OK.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, base + "payments/add_card_success");
        assertEquals(Activity.RESULT_OK, shadowOf(hosted).getResultCode());
        // Robolectric does not hand the hosted screen's result back by itself, so it is delivered
        // here to make the card list reload.
        shadowOf(payments).receiveResult(page, Activity.RESULT_OK, null);
        assertEquals("**** 4242", await(() -> text(row(payments, R.id.card_recycler_view, 0).findViewById(R.id.tvCardNo))));

        // Submit is clicked once before the amount is typed and once after; the test relies on
        // this two-step flow.
        payments.findViewById(R.id.tvSubmitWalletAmount).performClick();
        type(payments, R.id.etWalletAmount, "100");
        payments.findViewById(R.id.tvSubmitWalletAmount).performClick();
        // Billing is not set paid here, so the top-up charge is answered unpaid, the
        // error_code_466 message shows and the wallet stays at 0.
        assertEquals(payments.getString(R.string.error_code_466), await(ShadowToast::getTextOfLatestToast));
        assertEquals(0, wallet().get("wallet").getAsInt());
    }

    @Test
    public void addsMoneyToTheWallet() throws Exception {
        addCard("4242424242424242");
        // From here the server answers charges as paid, so the top-up of 100 succeeds.
        server.setBillingPaid(true);
        PaymentActivity payments = payments();
        // Waits for the card row so the screen has loaded the card before the top-up is sent.
        row(payments, R.id.card_recycler_view, 0);
        payments.findViewById(R.id.tvSubmitWalletAmount).performClick();
        type(payments, R.id.etWalletAmount, "100");
        payments.findViewById(R.id.tvSubmitWalletAmount).performClick();
        assertEquals(payments.getString(R.string.message_code_91), await(ShadowToast::getTextOfLatestToast));
        // 100 added to an empty wallet is shown with two decimals and the currency code: 100.00
        // INR.
        assertEquals("100.00 INR", text(payments.findViewById(R.id.tvWalletAmount)));
    }

    @Test
    public void showsWalletHistoryAndOneEntry() throws Exception {
        addCard("4242424242424242");
        server.setBillingPaid(true);
        // Tops up 100 through the server so the history holds one card entry before the screen
        // opens.
        call("submitPayment", session(user) + ",\"amount\":100,\"payment_gateway_type\":11");
        PaymentActivity payments = payments();
        payments.findViewById(R.id.btnWalletHistory).performClick();
        WalletHistoryActivity history = open(WalletHistoryActivity.class, shadowOf(payments).getNextStartedActivity());
        RecyclerView list = history.findViewById(R.id.rcvWalletData);
        View entry = row(history, R.id.rcvWalletData, 0);
        // The centre of the first row is tapped with a down and an up event 50 ms apart, delivered
        // to the list rather than through performClick.
        float x = entry.getX() + entry.getWidth() / 2f, y = entry.getY() + entry.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        WalletDetailActivity detail = open(WalletDetailActivity.class, shadowOf(history).getNextStartedActivity());
        assertEquals(detail.getString(R.string.text_wallet_status_added_by_card), text(detail.findViewById(R.id.tvToolbarTitle)));
        assertEquals("+100.00 INR", text(detail.findViewById(R.id.tvAmount)));
    }

    @Test
    public void redeemsPointsButNotTooFew() throws Exception {
        // the main screen, where the drawer opens the screen, learns the city's currency
        PreferenceHelper.getInstance(app).putCityId("city1");
        RecyclerView types = open(MainDrawerActivity.class, new Intent(app, MainDrawerActivity.class))
                .findViewById(R.id.rcvMapVehicleType);
        // Vehicle types appearing shows the main screen has loaded the city before the trip is
        // made.
        await(() -> types.getAdapter().getItemCount() > 0);
        String tripId = trip();
        while (server.advanceTrip(tripId) != 9) ;
        // The trip is advanced until advanceTrip returns 9; the point total then read is what the
        // screen must show.
        int points = call("getRedeemPointHistory", session(user)).get("total_redeem_point").getAsInt();
        RedeemActivity redeem = open(RedeemActivity.class, new Intent(app, RedeemActivity.class));
        await(() -> text(redeem.findViewById(R.id.tvRedeemPoint)).equals(String.valueOf(points)));
        redeem.findViewById(R.id.tvSubmitRedeem).performClick();
        type(redeem, R.id.etWalletAmount, "5");
        redeem.findViewById(R.id.tvSubmitRedeem).performClick();
        // 5 is below the minimum of 10 that the warning formats in.
        assertEquals(redeem.getString(R.string.text_please_enter_at_least_points_for_redeem, 10),
                text(redeem.findViewById(R.id.tvRedeemWarning)));
        // An eleven-digit amount exceeds the point total, and the warning is checked right after
        // typing, so it updates as the text changes.
        type(redeem, R.id.etWalletAmount, "12345678901");
        assertEquals(redeem.getString(R.string.text_insufficient_redeem_points),
                text(redeem.findViewById(R.id.tvRedeemWarning)));
        type(redeem, R.id.etWalletAmount, "10");
        // At 10 points the warning gives their value as 10 INR, one rupee per point under these
        // settings.
        assertEquals("10" + redeem.getString(R.string.points_are_equal_to) + "10 INR",
                text(redeem.findViewById(R.id.tvRedeemWarning)));
        redeem.findViewById(R.id.tvSubmitRedeem).performClick();
        // Redeeming lowers the shown total by exactly 10, and the wallet, empty before, holds 10.
        await(() -> text(redeem.findViewById(R.id.tvRedeemPoint)).equals(String.valueOf(points - 10)));
        assertEquals(10, wallet().get("wallet").getAsInt());
    }

    @Test
    public void splitsTheFareWithAnotherRiderWhoAccepts() throws Exception {
        String tripId = trip();
        // The friend is created and signed in, so the screen opened next connects its socket as
        // the friend.
        JsonObject friend = signIn(account("9876500000"));
        // the friend's phone, on any screen, listening for split requests
        open(WalletHistoryActivity.class, new Intent(app, WalletHistoryActivity.class));
        // The request is only seen by a socket already listening, so both the connection and a
        // short real-time pause come before the user side sends it.
        await(() -> SocketManager.getInstance().isConnected());
        Thread.sleep(300);

        signIn(user);
        // The device switches back to the requesting rider, and the stored trip id tells the split
        // screen which trip to split.
        PreferenceHelper.getInstance(app).putTripId(tripId);
        SplitPaymentActivity split = open(SplitPaymentActivity.class, new Intent(app, SplitPaymentActivity.class));
        type(split, R.id.etSearchUser, "9876500000");
        split.findViewById(R.id.btnSearchUser).performClick();
        row(split, R.id.rcvUser, 0).findViewById(R.id.ivAction).performClick();
        // The friend is signed in again before the offer dialog is awaited.
        signIn(friend);
        Dialog request = newDialog(null, R.id.btnAccept);
        request.findViewById(R.id.btnAccept).performClick();
        // The first split user's status reaching 1 on the server shows the acceptance was
        // recorded.
        await(() -> call("getTripStatus", session(user)).getAsJsonObject("trip").getAsJsonArray("split_payment_users")
                .get(0).getAsJsonObject().get("status").getAsInt() == 1);
    }

    @Test
    public void aSplitRequestPushedToAnOpenScreenIsOffered() throws Exception {
        String tripId = trip();
        JsonObject friend = account("9876500000");
        // The request is made before the friend has any screen open, so the offer has to come from
        // the push started below.
        call("sendSplitPaymentRequest", session(user) + ",\"split_request_user_id\":\""
                + friend.get("user_id").getAsString() + "\",\"trip_id\":\"" + tripId + "\"");
        // the friend opens the app afterwards, and the push arrives on a screen
        signIn(friend);
        open(WalletHistoryActivity.class, new Intent(app, WalletHistoryActivity.class));
        // The service gets a bare intent holding only the push id; newDialog then idles the looper
        // while it waits.
        Robolectric.buildService(FcmMessagingService.class, new Intent().putExtra("id", "239")).create().startCommand(0, 1);
        // closed again, as the dialog is shared by every screen of the app
        newDialog(null, R.id.btnAccept).dismiss();
    }

    @Test
    public void removingTheLastSplitUserOffersTheSearchAgain() throws Exception {
        // Allows one split user, so adding one hides the search row and removing them shows it
        // again.
        server.settings.addProperty("max_split_payment_users", 1);
        // The changed settings are fetched back and applied to ParseContent here, so the split
        // screen reads the limit of 1.
        ParseContent.getInstance().init(app);
        ParseContent.getInstance().applySettings(ApiHelper.getGson().fromJson(call("getAppSettings", "").toString(),
                SettingsDetailsResponse.class));
        String tripId = trip();
        account("9876500000");
        PreferenceHelper.getInstance(app).putTripId(tripId);
        SplitPaymentActivity split = open(SplitPaymentActivity.class, new Intent(app, SplitPaymentActivity.class));
        View search = split.findViewById(R.id.llSearch);
        type(split, R.id.etSearchUser, "9876500000");
        split.findViewById(R.id.btnSearchUser).performClick();
        row(split, R.id.rcvUser, 0).findViewById(R.id.ivAction).performClick();
        await(() -> search.getVisibility() == View.GONE);
        // The second click on the same row's action removes the one user added.
        row(split, R.id.rcvUser, 0).findViewById(R.id.ivAction).performClick();
        await(() -> search.getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardScreenWantsTheHoldersName() throws Exception {
        AddCardActivity card = open(AddCardActivity.class, new Intent(app, AddCardActivity.class));
        card.findViewById(R.id.ivToolbarIcon).performClick();
        // With nothing entered, the toolbar action's toast must be the name message.
        assertEquals(card.getString(R.string.msg_please_enter_valid_name), await(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void paysAFinishedTripFromTheWalletThenTipsRatesAndFavoursTheDriver() throws Exception {
        addCard("4242424242424242");
        server.setBillingPaid(true);
        call("submitPayment", session(user) + ",\"amount\":500,\"payment_gateway_type\":11");
        // The wallet is filled with 500 while charges pay, then billing is made unpaid for the
        // trip's end.
        server.setBillingPaid(false);
        String tripId = trip(0);
        while (server.advanceTrip(tripId) != 9) ;
        MainDrawerActivity main = open(MainDrawerActivity.class, new Intent(app, MainDrawerActivity.class));
        // Choosing the other payment in this dialog pays the trip, and the wallet falling below
        // 500 shows the money came from it.
        Dialog failed = newDialog(null, R.id.btnPayByOtherPayment);
        failed.findViewById(R.id.btnPayByOtherPayment).performClick();
        await(() -> call("getInvoice", session(user) + ",\"trip_id\":\"" + tripId + "\"")
                .getAsJsonObject("trip").get("payment_status").getAsInt() == 1);
        assertTrue(wallet().get("wallet").getAsDouble() < 500);
        assertTrue(text(main.findViewById(R.id.tvInvoiceTotal)).length() > 0);
        main.findViewById(R.id.ivToolbarIcon).performClick();
        // The rating bar is polled for because it shows only after the toolbar icon is clicked.
        RatingBar rating = await(() -> main.findViewById(R.id.ratingBar));
        main.findViewById(R.id.llFavourite).performClick();
        // The server's favourite list holding one driver confirms the favourite click.
        await(() -> call("getFavouriteDrivers", session(user)).getAsJsonArray("provider_list").size() == 1);
        rating.setRating(5);
        main.findViewById(R.id.tvFive).performClick();
        // The tvFive tip of 5 is charged on submit, so billing is made paid first.
        server.setBillingPaid(true);
        main.findViewById(R.id.btnFeedBackDone).performClick();
        // The map layout showing again marks the end of feedback, after which the invoice holds
        // tip 5 and the rated flag 1.
        await(() -> main.findViewById(R.id.llMapLayout).getVisibility() == View.VISIBLE);
        JsonObject trip = call("getInvoice", session(user) + ",\"trip_id\":\"" + tripId + "\"").getAsJsonObject("trip");
        assertEquals(5, trip.get("tip_amount").getAsInt());
        assertEquals(1, trip.get("is_provider_rated").getAsInt());
    }

    @Test
    public void cancelledCardTripsFeeRefusedUnpaidThenPaidOnRetry() throws Exception {
        addCard("4242424242424242");
        String tripId = trip(0);
        while (server.advanceTrip(tripId) != 4) ;
        MainDrawerActivity main = open(MainDrawerActivity.class, new Intent(app, MainDrawerActivity.class));
        // The socket must be connected, since its trip update drives the reload noted below.
        await(() -> text(main.findViewById(R.id.tvDriverName)).length() > 0 && SocketManager.getInstance().isConnected());
        Thread.sleep(300);
        main.findViewById(R.id.btnTripCancel).performClick();
        Dialog reasons = newDialog(null, R.id.rcvCancelReason);
        // The fee of 20 is shown with the rupee sign and two decimals, ₹20.00.
        assertEquals(main.getString(R.string.text_cancellation_fee, "₹20.00"), text(reasons.findViewById(R.id.tvCancelFee)));
        RecyclerView list = reasons.findViewById(R.id.rcvCancelReason);
        // The dialog's list is measured and laid out at 1000 by 1000 pixels by hand so it has a
        // child row to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.rbReason).performClick();
        reasons.findViewById(R.id.btnCancelTrip).performClick();
        // Passing reasons as old skips the cancel dialog while it is still the latest.
        Dialog failed = newDialog(reasons, R.id.tvDialogLabel);
        assertEquals(main.getString(R.string.text_payment_failed), text(failed.findViewById(R.id.tvDialogLabel)));
        // the trip's update on the socket reloads the cancelled trip, whose fee is still unpaid
        long reloaded = System.currentTimeMillis() + 500;
        // Pumps the looper for 500 ms of real time so the reload has run before the first retry.
        await(() -> System.currentTimeMillis() > reloaded);
        // Billing is still unpaid, so this retry fails too and a new failed dialog replaces this
        // one.
        failed.findViewById(R.id.btnYes).performClick();
        failed = newDialog(failed, R.id.tvDialogLabel);
        assertEquals(main.getString(R.string.text_payment_failed), text(failed.findViewById(R.id.tvDialogLabel)));
        // Only the second retry runs with billing paid, after which the map shows and
        // payment_status is 1.
        server.setBillingPaid(true);
        failed.findViewById(R.id.btnYes).performClick();
        await(() -> main.findViewById(R.id.llMapLayout).getVisibility() == View.VISIBLE);
        assertEquals(1, call("getInvoice", session(user) + ",\"trip_id\":\"" + tripId + "\"")
                .getAsJsonObject("trip").get("payment_status").getAsInt());
    }
}
