/*
 * Drives account flows through the app's real activities under Robolectric, against a StubServer
 * that start() launches before each test and stop() shuts down after it. A test launches the app
 * and follows each started intent with next(), which builds the next screen from that intent. It
 * types into fields, taps views, and asserts on toasts, dialogs, field errors, stored preferences
 * or the server's own records. Server answers arrive off the main thread, so await() keeps idling
 * the main looper until a value appears. signedIn() writes a server-created account into
 * PreferenceHelper, so routing can start past the login screens.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.google.gson.JsonObject;
import com.jalnoria.eber.components.EnableDisableDialog;
import com.jalnoria.eber.utils.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Supplier;

import stubserver.StubServer;

/**
 * Jobs A1-A11 from the launcher through the real screens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Number used for every login in this class; server.otp("+91", PHONE) reads its code back, so
     * the country code +91 must match what the screens send.
     */
    private static final String PHONE = "9876543210";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server and its
     * own edits to settings or documentTypes.
     */
    private final StubServer server = new StubServer();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Address returned by StandIn.start, passed to StandIn.account and StandIn.call for requests
     * made directly to the server.
     */
    private String base;

    @Before
    public void start() {
        base = StandIn.start(server);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void stop() {
        StandIn.stop(server);
    }

    /** Idles the main thread until the server's answer has arrived there and the value exists. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 1000 rounds with a 10 ms sleep each, about ten seconds plus idling time, before
        // failing with "nothing arrived". A null result means keep waiting, so callers turn a
        // false condition into null with "cond ? true : null".
        for (int i = 0; i < 1000; i++) {
            // Idling before each read runs tasks that background callbacks have posted to the main
            // thread since the last round.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null) return v;
            Thread.sleep(10);
        }
        throw new AssertionError("nothing arrived");
    }

    /** The screen the given one starts next, checked for its class. */
    private static Intent started(Activity from, Class<?> type) throws InterruptedException {
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call for
        // the same start returns null.
        Intent intent = await(() -> shadowOf(from).getNextStartedActivity());
        // Compares class names, so a start of any other screen fails the test here instead of in a
        // later lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The new activity is built from the started intent, so its extras reach it, and setup()
        // takes it through create, start and resume.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        // Taps with performClick and then idles once, so handlers the click posted have run before
        // the test continues; server replies can come later and still need await().
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launcher, landing screen, phone number: the login screen's answer. */
    private LoginActivity enterPhone() throws InterruptedException {
        return enterPhone(StandIn.launch());
    }

    /** From the screen that opens the landing screen, as enterPhone(). */
    private LoginActivity enterPhone(Activity from) throws InterruptedException {
        // The landing screen is whatever screen "from" starts next, so callers must pass a screen
        // that routes to MainActivity.
        MainActivity main = next(from, MainActivity.class);
        // Sign-in waits for the country list.
        await(() -> {
            // Tapped again on every round until a start is queued; peek leaves the intent in the
            // queue for next() to consume.
            main.findViewById(R.id.btnSignIn).performClick();
            return shadowOf(main).peekNextStartedActivity();
        });
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.etContactNumber, PHONE);
        // The server's answer to this request decides between the password screen and the code
        // screen, so callers read it with next().
        click(login, R.id.btnGetOtp);
        return login;
    }

    private JsonObject account(String phone) throws Exception {
        return StandIn.account(server, base, phone);
    }

    /** The app as it is left after a login of a new account; referral and documents as given. */
    private PreferenceHelper signedIn(int referralStatus, int documentsUploaded) throws Exception {
        JsonObject user = account(PHONE);
        PreferenceHelper preferences = PreferenceHelper.getInstance(app);
        preferences.putSessionToken(user.get("token").getAsString());
        preferences.putUserId(user.get("user_id").getAsString());
        preferences.putReferralStatus(referralStatus);
        preferences.putIsDocumentUploaded(documentsUploaded);
        return preferences;
    }

    @Test
    public void aNewerServerVersionAsksForAnUpdateBeforeRouting() throws Exception {
        // Set before launch, so the splash screen's settings request already returns this version.
        server.settings.addProperty("android_user_app_version_code", "3.10.0");
        Activity splash = StandIn.launch();
        // getLatestDialog can be null, or a dialog that was already dismissed, so only a showing
        // dialog ends the wait.
        Dialog update = await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog : null;
        });
        assertEquals(splash.getString(R.string.meg_update_app),
                ((TextView) update.findViewById(R.id.tvDialogMessage)).getText().toString());
        // Routing is held back while the update dialog is open.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Declining the update lets routing go on to the landing screen.
        update.findViewById(R.id.btnNo).performClick();
        started(splash, MainActivity.class);
    }

    @Test
    public void registersANewAccountButNotWithoutAName() throws Exception {
        LoginActivity login = enterPhone();
        OtpVerifyActivity otp = next(login, OtpVerifyActivity.class);
        // The code the server issued for this number after the login screen's request.
        type(otp, R.id.etOtp, server.otp("+91", PHONE));
        click(otp, R.id.btnVerifyOtp);
        RegisterActivity register = next(otp, RegisterActivity.class);
        type(register, R.id.etLastName, "Shah");
        type(register, R.id.etRegisterPassword, "secret1");
        ((CheckBox) register.findViewById(R.id.cbTerms)).setChecked(true);
        // First attempt with the first name left empty: the name field gets an error and no screen
        // starts.
        click(register, R.id.btnRegister);
        assertEquals(register.getString(R.string.msg_enter_name),
                ((TextView) register.findViewById(R.id.etFirstName)).getError().toString());
        assertNull(shadowOf(register).getNextStartedActivity());

        type(register, R.id.etFirstName, "Mira");
        click(register, R.id.btnRegister);
        next(register, ReferralEnterActivity.class);
        // A user id is stored only after registration succeeds.
        assertNotNull(PreferenceHelper.getInstance(app).getUserId());
    }

    @Test
    public void logsInWithThePasswordButNotAWrongOne() throws Exception {
        // With the account already present, the phone step leads to the password screen instead of
        // the code screen.
        account(PHONE);
        EnterPasswordActivity password = next(enterPhone(), EnterPasswordActivity.class);
        type(password, R.id.etPassword, "secret2");
        click(password, R.id.btnLogin);
        // The wrong-password toast shows only after the server replies, so it is awaited; the
        // correct password is then accepted on the same screen.
        assertEquals(password.getString(R.string.error_code_454), await(ShadowToast::getTextOfLatestToast));
        assertNull(shadowOf(password).getNextStartedActivity());
        type(password, R.id.etPassword, "secret1");
        click(password, R.id.btnLogin);
        next(password, ReferralEnterActivity.class);
    }

    @Test
    public void logsInWithACodeBySms() throws Exception {
        account(PHONE);
        EnterPasswordActivity password = next(enterPhone(), EnterPasswordActivity.class);
        // The code option on the password screen opens the same code screen that registration
        // uses.
        click(password, R.id.tvLoginWithOTP);
        OtpVerifyActivity otp = next(password, OtpVerifyActivity.class);
        type(otp, R.id.etOtp, server.otp("+91", PHONE));
        click(otp, R.id.btnVerifyOtp);
        next(otp, ReferralEnterActivity.class);
    }

    @Test
    public void resetsAForgottenPassword() throws Exception {
        account(PHONE);
        EnterPasswordActivity password = next(enterPhone(), EnterPasswordActivity.class);
        click(password, R.id.tvForgotPassword);
        ForgotPasswordActivity forgot = next(password, ForgotPasswordActivity.class);
        // Done on the forgot screen sends a code for the number already entered.
        click(forgot, R.id.btnDone);
        OtpVerifyActivity otp = next(forgot, OtpVerifyActivity.class);
        type(otp, R.id.etOtp, server.otp("+91", PHONE));
        click(otp, R.id.btnVerifyOtp);
        NewPasswordActivity reset = next(otp, NewPasswordActivity.class);
        type(reset, R.id.etNewPassword, "secret2");
        type(reset, R.id.etConfirmPassword, "secret2");
        click(reset, R.id.btnUpdatePassword);
        // A successful reset sends the user back to the landing screen, with the toast below
        // already shown because started() waited for the start.
        started(reset, MainActivity.class);
        assertEquals(reset.getString(R.string.message_code_104), ShadowToast.getTextOfLatestToast());
        // A direct login with the new password proves the server stored it, not only the screen.
        assertTrue(StandIn.call(base, "login", "\"email\":\"" + PHONE + "\",\"country_phone_code\":\"+91\","
                + "\"password\":\"secret2\"").get("success").getAsBoolean());
    }

    @Test
    public void entersAReferralCode() throws Exception {
        // A second account with another number owns the code, so the signed-in PHONE account can
        // apply it.
        String code = account("9876500000").get("referral_code").getAsString();
        PreferenceHelper preferences = signedIn(0, 0);
        // the screen is turned before the code is typed
        ReferralEnterActivity referral = Robolectric.buildActivity(ReferralEnterActivity.class,
                started(StandIn.launch(), ReferralEnterActivity.class)).setup().recreate().get();
        type(referral, R.id.etReferralCode, code);
        click(referral, R.id.btnReferralSubmit);
        started(referral, DocumentActivity.class);
        // Referral status becomes 1 once the server accepts the code.
        assertEquals(1, preferences.getReferralStatus());
    }

    @Test
    public void skipsTheReferralCodeAfterAWrongOne() throws Exception {
        signedIn(0, 0);
        ReferralEnterActivity referral = next(StandIn.launch(), ReferralEnterActivity.class);
        type(referral, R.id.etReferralCode, "NOSUCH");
        click(referral, R.id.btnReferralSubmit);
        View invalid = referral.findViewById(R.id.llInvalidReferral);
        // The invalid-code row is shown only after the server's reply, so the test waits for it
        // before skipping.
        await(() -> invalid.getVisibility() == View.VISIBLE ? invalid : null);
        click(referral, R.id.btnReferralSkip);
        started(referral, DocumentActivity.class);
    }

    @Test
    public void uploadsADocumentPicture() throws Exception {
        // Changed in place on the server's list before launch, so the documents screen loads it
        // with both flags off.
        JsonObject document = server.documentTypes.get(0).getAsJsonObject();
        document.addProperty("is_expired_date", false);
        document.addProperty("is_unique_code", false);
        PreferenceHelper preferences = signedIn(1, 0);
        DocumentActivity documents = documentsWithPictures();
        Dialog upload = openDocument(documents, 0);
        pickPicture(documents, upload);
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        // The stored flag turns to 1 only after the server confirms the upload; the submit button
        // below then leads to city selection.
        await(() -> preferences.getIsDocumentUploaded() == 1 ? true : null);
        click(documents, R.id.btnSubmitDocument);
        started(documents, SelectCityActivity.class);
    }

    @Test
    public void aPictureLeftInACancelledDocumentIsNotSentForAnother() throws Exception {
        // deepCopy keeps the first document type unchanged while the copy gets its own id, "d2",
        // as a second row.
        JsonObject licence = server.documentTypes.get(0).getAsJsonObject().deepCopy();
        licence.addProperty("_id", "d2");
        licence.addProperty("is_expired_date", false);
        licence.addProperty("is_unique_code", false);
        server.documentTypes.add(licence);
        signedIn(1, 0);
        DocumentActivity documents = documentsWithPictures();
        Dialog first = openDocument(documents, 0);
        pickPicture(documents, first);
        // The first dialog is cancelled with a picture already picked, so a submit on the second
        // row without a picture must show the missing-image toast.
        first.cancel();
        openDocument(documents, 1).findViewById(R.id.btnDialogDocumentSubmit).performClick();
        assertEquals(documents.getString(R.string.msg_plz_select_document_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCameraLeftWithoutAPictureKeepsTheDocumentsPicture() throws Exception {
        JsonObject document = server.documentTypes.get(0).getAsJsonObject();
        document.addProperty("is_expired_date", false);
        document.addProperty("is_unique_code", false);
        // The document already has a stored picture path on the server before the screen opens.
        document.addProperty("document_picture", "uploads/id.jpg");
        PreferenceHelper preferences = signedIn(1, 0);
        DocumentActivity documents = documentsWithPictures();
        Dialog upload = openDocument(documents, 0);
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivCamera).performClick();
        // The camera intent is answered with RESULT_CANCELED and no data, as if no picture was
        // taken.
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        upload.findViewById(R.id.btnDialogDocumentSubmit).performClick();
        await(() -> preferences.getIsDocumentUploaded() == 1 ? true : null);
        // The server's record still holds the earlier path, so the cancelled camera did not clear
        // it.
        assertEquals("uploads/id.jpg", StandIn.call(base, "getDocuments", "\"user_id\":\"" + preferences.getUserId()
                + "\",\"token\":\"" + preferences.getSessionToken() + "\"").getAsJsonArray("documents")
                .get(0).getAsJsonObject().get("document_picture").getAsString());
    }

    @Test
    public void aCameraDeniedForGoodOffersTheSettings() throws Exception {
        signedIn(1, 0);
        // Only image reading is granted; the camera stays ungranted, so tapping the image makes
        // the activity request permissions.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DocumentActivity documents = next(StandIn.launch(), DocumentActivity.class);
        openDocument(documents, 0).findViewById(R.id.ivDocumentImage).performClick();
        // the system's answer: camera denied without asking again, pictures allowed
        documents.onRequestPermissionsResult(3, shadowOf(documents).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        Dialog settings = ShadowDialog.getLatestDialog();
        // Only the settings dialog type counts, and it must be showing, not merely created.
        assertTrue(settings instanceof EnableDisableDialog && settings.isShowing());
    }

    /** The documents screen from the launcher, with the camera and pictures allowed and storage mounted. */
    private DocumentActivity documentsWithPictures() throws InterruptedException {
        // Grants both permissions and mounts external storage, so getExternalFilesDir in
        // pickPicture gives a usable directory.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return next(StandIn.launch(), DocumentActivity.class);
    }

    /** Taps the document's row in the list; its upload dialog. */
    private static Dialog openDocument(DocumentActivity documents, int position) throws InterruptedException {
        RecyclerView list = documents.findViewById(R.id.rcvDocumentList);
        // Waits until the list has laid out a child at this position.
        View row = await(() -> list.getChildAt(position));
        // Centre of the row in the list's coordinates: a row at y=200 with height 100 is touched
        // at y=250.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        // A synthetic down and up 50 ms apart reach the list's touch handling; performClick on the
        // row would not go through it.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Returns the latest dialog without checking that it shows, so a tap that opened nothing
        // returns an older dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks a picture from the gallery in the upload dialog and waits for its compression. */
    private void pickPicture(DocumentActivity documents, Dialog upload) throws Exception {
        upload.findViewById(R.id.ivDocumentImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ivGallery).performClick();
        // An 8x8 PNG written to the cache folder, so the gallery result points to a real file the
        // app can decode.
        File picture = new File(app.getCacheDir(), "id.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery intent that the tap above started, passing the file's URI as the
        // chosen picture.
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        File compressed = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Done as soon as any file exists in the pictures folder, where the compressed copy is
        // written.
        await(() -> compressed.list().length > 0 ? compressed : null);
    }

    @Test
    public void choosesACity() throws Exception {
        // Both flags set, so launch routes to city selection.
        PreferenceHelper preferences = signedIn(1, 1);
        SelectCityActivity city = next(StandIn.launch(), SelectCityActivity.class);
        RecyclerView list = city.findViewById(R.id.rcvSelectCity);
        // Taps the second row, at index 1, once it is laid out.
        await(() -> list.getChildAt(1)).performClick();
        // then the first city from the dropdown
        click(city, R.id.spCity);
        // The dropdown's list lives in the latest popup window, not in the activity, so it is
        // looked up there.
        ListView dropdown = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rcvCountryCode);
        dropdown.performItemClick(null, 0, 0);
        click(city, R.id.btnContinue);
        started(city, MainDrawerActivity.class);
        // Both the city id and the city name shown in the dropdown are stored, the name in the
        // "rider_preferences" file.
        assertEquals("city1", preferences.getCityId());
        assertEquals("Ahmedabad", app.getSharedPreferences("rider_preferences", 0).getString("city_name", null));
    }

    @Test
    public void logsOut() throws Exception {
        PreferenceHelper preferences = signedIn(1, 0);
        DocumentActivity documents = next(StandIn.launch(), DocumentActivity.class);
        // Back on the documents screen asks for confirmation before logging out.
        documents.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // logging in again without a restart: the server's settings still offer login by SMS code
        LoginActivity login = enterPhone(documents);
        // The session token is cleared by the time the login screen has been reached again.
        assertNull(preferences.getSessionToken());
        EnterPasswordActivity password = next(login, EnterPasswordActivity.class);
        assertEquals(View.VISIBLE, password.findViewById(R.id.tvLoginWithOTP).getVisibility());
    }

    @Test
    public void aLogoutThatCannotReachTheServerLeavesNoProgressShowing() throws Exception {
        signedIn(1, 0);
        DocumentActivity documents = next(StandIn.launch(), DocumentActivity.class);
        // Stopped before the logout, so the logout request fails.
        server.stop();
        documents.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The failure is reported in an AlertDialog; the test waits until that is the latest
        // dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog ? true : null);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Checks the exact class, so subclasses such as the alert itself are not counted as a
            // leftover progress dialog.
            assertFalse(dialog.getClass() == Dialog.class && dialog.isShowing());
        }
    }
}
