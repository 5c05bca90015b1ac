/*
 * Tests the drawer's screens for a rider already logged in, each building one activity directly
 * instead of routing from the launcher. logIn() starts the StubServer, loads the server's app
 * settings into ParseContent, registers a user by a direct request and loads that user's data.
 * Server state is arranged with call(), which posts JSON to base + "api/" + method. Its arguments
 * are flattened by put(), so session() arrays can be mixed with key/value pairs. Asynchronous
 * screen updates are awaited with waitFor(), which idles the main looper between polls; dialog()
 * and find() locate shown dialogs, and item() forces a layout so a list's rows exist.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.CancelReasonDialog;
import com.jalnoria.eber.components.ChoosePictureDialog;
import com.jalnoria.eber.components.LanguageDialog;
import com.jalnoria.eber.components.VerifyAccountDialog;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.jalnoria.eber.utils.ServerConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/** The drawer's screens, logged in against the server stand-in (issue 11). */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    /**
     * PASSWORD is used by register() and again by submitPassword(), so the verify dialog always
     * gets the account's real password.
     */
    private static final String PHONE = "9876543210", PASSWORD = "secret1";
    private final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    private PreferenceHelper prefs;
    private String base;
    /**
     * The register reply; its user_id, token and referral_code are read by session() and by the
     * referral test.
     */
    private JSONObject user;

    @Before
    public void logIn() throws Exception {
        base = StandIn.start(server);
        ServerConfig.initialize(app);
        ParseContent parse = ParseContent.getInstance();
        parse.init(app);
        // Formats are initialised before settings are applied; isoUtcFormat from here is also used
        // to write a booking's start time.
        parse.initFormats();
        // The settings reply arrives as org.json, so it is turned into text and parsed again with
        // the app's Gson into its settings model.
        parse.applySettings(ApiHelper.getGson().fromJson(call("getAppSettings").toString(),
                SettingsDetailsResponse.class));
        user = register(PHONE);
        // Loads the registered user into ParseContent before any screen is built, so each test's
        // activity starts with this user.
        parse.applyUserDataResponse(ApiHelper.getGson().fromJson(user.toString(), UserDataResponse.class),
                true, false);
        prefs = PreferenceHelper.getInstance(app);
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    @Test
    public void editsProfileNameAndPicture() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The first toolbar tap puts the profile into editing; a second tap further down saves.
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        ((EditText) activity.findViewById(R.id.etProfileFirstName)).setText("Nila");
        File picture = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.ivProfileImage).performClick();
        dialog(ChoosePictureDialog.class).findViewById(R.id.ivGallery).performClick();
        // answer() takes the next started-for-result intent each time, so the second result goes
        // to whatever screen the first result started.
        answer(activity, new Intent().setData(Uri.fromFile(picture)));
        answer(activity, new Intent().setData(Uri.fromFile(picture)));
        File compressed = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Exactly one compressed copy is expected in the pictures folder before saving.
        waitFor(() -> compressed.list().length == 1);
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        submitPassword();
        // The screen finishes only after the server accepts the password and the update.
        waitFor(activity::isFinishing);
        assertEquals("Nila", prefs.getFirstName());
        // The stored picture path is the one the server returns after the upload, starting with
        // "uploads/".
        assertTrue(prefs.getProfilePic().startsWith("uploads/"));
    }

    @Test
    public void emptyNameIsRefused() {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        EditText name = activity.findViewById(R.id.etProfileFirstName);
        name.setText("");
        activity.findViewById(R.id.ivToolbarIcon).performClick();
        // An empty first name gets the name error and no password dialog is opened.
        assertEquals(activity.getString(R.string.msg_enter_name), String.valueOf(name.getError()));
        assertNull(find(VerifyAccountDialog.class));
    }

    @Test
    public void deletesAccount() throws Exception {
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        activity.findViewById(R.id.tvDeleteAccount).performClick();
        dialog(BigLabelDialog.class).findViewById(R.id.btnYes).performClick();
        submitPassword();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // After the account is deleted the app returns to the landing screen.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(prefs.getSessionToken());
        // The old session now gets error code 451 from the server.
        assertEquals(451, call("getReferralCredit", session()).getInt("error_code"));
    }

    @Test
    public void changesLanguage() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // the label's text inside the language row
        activity.findViewById(R.id.tvLanguage).performClick();
        RecyclerView languages = dialog(LanguageDialog.class).findViewById(R.id.rcvCountryCode);
        // Row 1 of the language list stores "hi" and restarts the app from the splash screen.
        tap(languages, 1);
        assertEquals("hi", prefs.getLanguageCode());
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addsAndDeletesEmergencyContact() throws Exception {
        // Registers Contacts under the contacts authority, so the picked contact URI below
        // resolves to its one row.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btnAddContact).performClick();
        dialog(BigLabelDialog.class).findViewById(R.id.btnYes).performClick();
        // Answers the contact picker with a contact URI; any URI gets the same row from Contacts.
        answer(activity, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        RecyclerView contacts = activity.findViewById(R.id.rcvEmergencyContact);
        waitFor(() -> contacts.getAdapter().getItemCount() == 1);
        // The row's raw number "98765-43 211" is stored as "9876543211", without the dash and the
        // space.
        assertEquals("9876543211", ((TextView) item(contacts, 0).findViewById(R.id.tvContactNumber)).getText());
        item(contacts, 0).findViewById(R.id.ivDelete).performClick();
        waitFor(() -> contacts.getAdapter().getItemCount() == 0);
        // The server's list is empty too, so the delete reached the server and not only the
        // adapter.
        assertEquals(0, call("getEmergencyContacts", session()).getJSONArray("emergency_contact_data").length());
    }

    @Test
    public void showsTripHistoryForDateRangeAndTripDetail() throws Exception {
        String trip = completedTrip();
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        // One completed trip gives two adapter items in this list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        pickToday(history, R.id.rlFromDate);
        pickToday(history, R.id.rlToDate);
        history.findViewById(R.id.ivSearchHistory).performClick();
        // The search shows a dialog until the reply arrives; the wait ends when the latest dialog
        // is no longer showing.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, list.getAdapter().getItemCount());
        // Adapter position 1 holds the trip, and its id travels to the detail screen as the
        // "trip_id" extra.
        item(list, 1).performClick();
        Intent detail = shadowOf(history).getNextStartedActivity();
        assertEquals(trip, detail.getStringExtra("trip_id"));
        Activity activity = Robolectric.buildActivity(TripHistoryDetailActivity.class, detail).setup().get();
        TextView destination = activity.findViewById(R.id.tvFareDest);
        waitFor(() -> destination.getText().length() > 0);
        // The destination shown is the destination_address that completedTrip() sent.
        assertEquals("Work", destination.getText().toString());
    }

    @Test
    public void tripHistoryScrolledToItsEndTwiceAsksForTheNextPageOnce() throws Exception {
        // Eleven completed trips, each one confirmed, so the first page holds 11 items.
        for (int i = 0; i < 11; i++) {
            call("confirmInvoice", session(), "trip_id", completedTrip());
        }
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.history_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 11);
        // to the end, up a little and to the end again before the next page arrives
        list.scrollBy(0, 100000);
        list.scrollBy(0, -1);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() >= 12);
        // Gives a second request time to answer before counting; one page request adds exactly one
        // item here, so any count above 12 means a second request.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void ratesPastTrip() throws Exception {
        Intent intent = new Intent(app, TripHistoryDetailActivity.class).putExtra("trip_id", completedTrip());
        Activity activity = Robolectric.buildActivity(TripHistoryDetailActivity.class, intent).setup().get();
        View rate = activity.findViewById(R.id.llHistoryRate);
        // The rate row shows only once the trip's details have loaded.
        waitFor(() -> rate.getVisibility() == View.VISIBLE);
        rate.performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((RatingBar) feedback.findViewById(R.id.feedbackDialogRatingBar)).setRating(4);
        feedback.findViewById(R.id.btnDialogSubmitFeedback).performClick();
        // After the rating is sent the row is hidden and the feedback dialog closes.
        waitFor(() -> rate.getVisibility() == View.GONE);
        assertFalse(feedback.isShowing());
    }

    @Test
    public void cancelsScheduledBooking() throws Exception {
        // 86400000 ms is 24 hours, so the trip is scheduled for the same time tomorrow.
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000);
        call("createTrip", session(), "service_type_id", serviceType(), "latitude", 23.02, "longitude", 72.57,
                "payment_mode", 1, "source_address", "Home", "is_schedule_trip", true,
                "start_time", ParseContent.getInstance().isoUtcFormat.format(tomorrow));
        BookingActivity activity = Robolectric.buildActivity(BookingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvBooking);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        item(list, 0).findViewById(R.id.btnTripCancel).performClick();
        waitFor(() -> find(CancelReasonDialog.class) != null);
        CancelReasonDialog reasons = find(CancelReasonDialog.class);
        // Selects the first reason's radio button before cancelling; the list is laid out first so
        // that row exists.
        item(reasons.findViewById(R.id.rcvCancelReason), 0).findViewById(R.id.rbReason).performClick();
        reasons.findViewById(R.id.btnCancelTrip).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The empty-list text shows once the only booking is gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvNoItemBooking).getVisibility());
    }

    @Test
    public void addsAndRemovesFavouriteDriver() throws Exception {
        AddFavouriteDriverActivity add = Robolectric.buildActivity(AddFavouriteDriverActivity.class).setup().get();
        add.findViewById(R.id.btnSearchDriver).performClick();
        RecyclerView found = add.findViewById(R.id.rcvFavouriteDriver);
        // The search returns four drivers; removing one from the found list leaves three there and
        // makes it the only favourite.
        waitFor(() -> found.getAdapter().getItemCount() == 4);
        item(found, 0).findViewById(R.id.ivRemove).performClick();
        waitFor(() -> found.getAdapter().getItemCount() == 3);
        FavouriteDriverActivity favourites = Robolectric.buildActivity(FavouriteDriverActivity.class).setup().get();
        RecyclerView list = favourites.findViewById(R.id.rcvFavouriteDriver);
        // The favourites screen loads that one driver from the server; removing it empties the
        // list and shows the empty text.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        item(list, 0).findViewById(R.id.ivRemove).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tvNoFavourite).getVisibility());
    }

    @Test
    public void showsReferralCodeAndCredit() throws Exception {
        JSONObject friend = register("9876543211");
        // A second user applies this user's referral code, which gives this user referral credit.
        call("applyReferralCode", "user_id", friend.getString("user_id"), "token", friend.getString("token"),
                "referral_code", user.getString("referral_code"));
        Activity activity = Robolectric.buildActivity(ReferralDisplayActivity.class).setup().get();
        assertEquals(user.getString("referral_code"),
                ((TextView) activity.findViewById(R.id.tvUserReferralCode)).getText().toString());
        TextView credit = activity.findViewById(R.id.tvUserReferralCradit);
        waitFor(() -> credit.getText().length() > 0);
        // The credit text starts with "5" after one referral.
        assertTrue(credit.getText().toString().startsWith("5"));
    }

    @Test
    public void listsNotifications() throws Exception {
        JSONObject friend = register("9876543211");
        // A second user's session, nested as an Object[] so put() can spread it into any call.
        Object[] friendSession = {"user_id", friend.getString("user_id"), "token", friend.getString("token")};
        String trip = call("createTrip", friendSession, "service_type_id", serviceType(), "latitude", 23.02,
                "longitude", 72.57, "payment_mode", 1, "source_address", "Home")
                .getJSONObject("trip").getString("_id");
        // The second user asks this user to split the trip, which gives this user one
        // notification.
        call("sendSplitPaymentRequest", friendSession, "trip_id", trip,
                "split_request_user_id", user.getString("user_id"));
        Activity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcvOrderNotification);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void helpLineRowDialsItsNumber() {
        Activity activity = Robolectric.buildActivity(HelpLineActivity.class).setup().get();
        activity.findViewById(R.id.tv_women_mumbai).performClick();
        // Tapping the row starts a dial intent rather than placing the call.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1091", dial.getDataString());
    }

    @Test
    public void opensLegalPage() {
        Activity activity = Robolectric.buildActivity(OurCompliancesActivity.class).setup().get();
        activity.findViewById(R.id.etPrivacyPolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web screen takes its title and page address from the intent the legal screen
        // started.
        assertEquals("Privacy Policy", ((TextView) web.findViewById(R.id.tvToolbarTitle)).getText().toString());
        assertEquals("https://taxiservice.example/privacy-policy.php",
                shadowOf((WebView) web.findViewById(R.id.webViewContact)).getLastLoadedUrl());
    }

    /** The contacts provider's picked row. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[]{"Asha", "1", "98765-43 211"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Posts the pairs as a JSON body to the method's path under "api/" with a JWT from
     * JwtTokenUtil in the Authorization header. It blocks the test thread until the reply arrives
     * and parses the body as a JSON object, so a body that is not a JSON object throws.
     */
    private JSONObject call(String method, Object... keysAndValues) throws Exception {
        JSONObject body = new JSONObject();
        put(body, keysAndValues);
        Request request = new Request.Builder().url(base + "api/" + method)
                .header("Authorization", JwtTokenUtil.createToken()).post(ApiHelper.toJsonBody(body)).build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Reads the array as key/value pairs and recurses into any Object[] element, so
     * call("getVehicleTypes", session(), "city_id", "city1") sends user_id, token and city_id.
     * Each key must be a String, and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private static void put(JSONObject body, Object[] keysAndValues) throws Exception {
        for (int n = 0; n < keysAndValues.length; n++) {
            if (keysAndValues[n] instanceof Object[]) {
                put(body, (Object[]) keysAndValues[n]);
            } else {
                body.put((String) keysAndValues[n], keysAndValues[++n]);
            }
        }
    }

    /**
     * Runs the three registration steps in order: request a code, verify it with the code the
     * server issued, then register with PASSWORD. It returns the register reply.
     */
    private JSONObject register(String phone) throws Exception {
        call("verifyPhoneNumber", "phone", phone, "country_phone_code", "+91");
        call("verifyOtp", "phone", phone, "country_phone_code", "+91", "otp_sms", server.otp("+91", phone));
        return call("register", "phone", phone, "country_phone_code", "+91", "first_name", "Mira",
                "last_name", "Shah", "country", "India", "password", PASSWORD, "login_by", "manual");
    }

    private Object[] session() throws Exception {
        return new Object[]{"user_id", user.getString("user_id"), "token", user.getString("token")};
    }

    private String serviceType() throws Exception {
        // The first vehicle type that the server lists for "city1".
        return call("getVehicleTypes", session(), "city_id", "city1").getJSONArray("citytypes")
                .getJSONObject(0).getString("_id");
    }

    /**
     * Creates a trip with pickup and destination, then calls advanceTrip until it returns 9 and
     * returns the trip's id. The loop has no limit, so it only ends if advanceTrip reaches 9.
     */
    private String completedTrip() throws Exception {
        String trip = call("createTrip", session(), "service_type_id", serviceType(), "latitude", 23.02,
                "longitude", 72.57, "d_latitude", 23.05, "d_longitude", 72.6, "payment_mode", 1,
                "source_address", "Home", "destination_address", "Work").getJSONObject("trip").getString("_id");
        for (int status = 0; status != 9; ) {
            status = server.advanceTrip(trip);
        }
        return trip;
    }

    private void submitPassword() {
        // Enters PASSWORD in the verify dialog and submits it; the dialog must already be showing
        // or the test fails.
        VerifyAccountDialog verify = dialog(VerifyAccountDialog.class);
        ((EditText) verify.findViewById(R.id.etCurrentPassword)).setText(PASSWORD);
        verify.findViewById(R.id.btnEnablePassword).performClick();
    }

    private static void pickToday(Activity activity, int field) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = dialog(DatePickerDialog.class);
        // Sets the picker to today's date before confirming it, so the range covers the trips
        // created during the test.
        Calendar today = Calendar.getInstance();
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    /** Hands the activity's last started-for-result screen this answer. */
    private static void answer(Activity activity, Intent data) {
        // Takes the most recent started-for-result intent out of the queue and answers it with
        // RESULT_OK and the given data.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static <T extends Dialog> T find(Class<T> type) {
        T found = null;
        // Goes through every dialog shown so far and keeps the last one that matches and is still
        // showing; it returns null if there is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) found = type.cast(d);
        }
        return found;
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        T found = find(type);
        // Fails with the dialog type's name when no dialog of that type is showing.
        assertTrue(type.getSimpleName() + " shown", found != null);
        return found;
    }

    private static View item(RecyclerView list, int position) {
        // Measures and lays out the list at 1080x1920, so view holders exist without a window.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap on the list's row (lists that watch touches rather than clicks). */
    private static void tap(RecyclerView list, int position) {
        View row = item(list, position);
        // One pixel inside the row's top-left corner, in the list's coordinates.
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each sleep, so a condition already true returns without
        // idling. It gives up after 500 rounds of 10 ms, about five seconds, and the assert below
        // then fails.
        for (int n = 0; n < 500 && !done.getAsBoolean(); n++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
