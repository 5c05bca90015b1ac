/*
 * Base class for the app's screens. Before creation it applies the saved language; on creation it
 * loads the shared singletons, caps the font scale and registers a receiver for the app's trip and
 * split-payment broadcasts. While a screen is started it listens on a socket event named after the
 * user id. Socket events and some broadcasts both lead to fetchSettingsAndCheckPayment, whose
 * response drives showSplitPaymentRequest and then showPaymentDialogIfNeeded. Those two build
 * static dialogs, shared by every screen, and show them a second later. Payment outcomes come back
 * through three result launchers and the Stripe hook in onActivityResult, and each of these
 * reports to the current PaymentHandler.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import listeners.ConnectivityListener;
import listeners.RequestListener;
import payment.PaymentHandler;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.PaymentCompleteDialog;
import com.jalnoria.eber.components.SplitPaymentRequestDialog;
import com.jalnoria.eber.components.NotificationDialog;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.EnableDisableDialog;
import com.jalnoria.eber.models.responsemodels.GenerateFirebaseTokenResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.singleton.AddressUtilsEber;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.models.singleton.ScheduleTripCancel;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.CurrencyFormatter;
import com.jalnoria.eber.utils.LocaleContextWrapper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.NetworkMonitor;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentAuthConfig;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subclasses must implement onNavigationClick and the View.OnClickListener, ConnectivityListener
 * and RequestListener methods. They should call initToolbar after setting a layout that holds the
 * toolbar views, because the setToolbar helpers read the views it finds.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements View.OnClickListener, ConnectivityListener, RequestListener {
    /**
     * Static, so a value set by one screen is seen by all of them. initStripe sets it and
     * clearPaymentState clears it. onActivityResult skips Stripe result handling entirely while it
     * is null.
     */
    public static Stripe stripe;
    /**
     * These dialogs are static, so at most one of each kind is referenced across all screens. One
     * built by a finished screen stays referenced until it is dismissed and nulled.
     */
    private static SplitPaymentRequestDialog splitRequestDialog;
    private static NotificationDialog scheduleCancelDialog;
    private static PaymentCompleteDialog paymentDialog;
    /**
     * The shared helpers are assigned in onCreate and are null before it runs. attachBaseContext
     * therefore reads preferences by itself.
     */
    public ParseContent parseContent;
    public CurrentTrip currentTrip;
    public AddressUtilsEber addressUtils;
    public CurrencyFormatter currencyFormatter;
    public PreferenceHelper preferenceHelper;
    /**
     * Set by initToolbar. The title and button setters dereference these fields without null
     * checks.
     */
    public MyAppTitleFontTextView toolbarTitle;
    public MyFontButton toolbarButton;
    public FirebaseAuth firebaseAuth;
    /**
     * Worked out per instance from the runtime subclass, so log lines carry the concrete screen's
     * name.
     */
    public String className = getClass().getSimpleName();
    protected Toolbar toolbar;
    protected ActionBar actionBar;
    public ArrayList pendingItems = new ArrayList();
    private ImageView toolbarIcon;
    private BigLabelDialog exitDialog;
    private EnableDisableDialog noInternetDialog;
    /**
     * Both listeners are set by subclasses through their setters. ActionReceiver skips a callback
     * while its listener is null.
     */
    private ConnectivityListener connectivityListener;
    private RequestListener requestListener;
    private NetworkMonitor networkMonitor;
    /**
     * One receiver per activity. It is registered in onCreate and unregistered in onDestroy.
     */
    private final ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * Per-activity and built only in showPaymentDialogIfNeeded. Every result path checks it for
     * null, because a result can reach a screen that never built one.
     */
    private PaymentHandler paymentHelper;
    /**
     * Kept as a single field so that onStop can pass the same instance to off(). A method
     * reference created at that point would be a different object and would not match the
     * registered listener.
     */
    private final Emitter.Listener splitListener = this::postSocketEventToUi;
    /**
     * Holds the event name only between joinUserRoom and onStop, and is null otherwise. onStop
     * uses it to decide whether there is anything to unregister.
     */
    private String splitEvent;

    /**
     * Field initializers run before onCreate, which satisfies registerForActivityResult's rule
     * that registration happen before the activity starts. Any result here makes the payment
     * retryable, whatever its result code.
     */
    public final androidx.activity.result.ActivityResultLauncher paymentRetryLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onUnlockPaymentResult(result));

    /**
     * On RESULT_OK the payment is completed and the state cleared. On any other code retry is
     * turned off and a cancel toast is shown.
     */
    public final androidx.activity.result.ActivityResultLauncher paymentResultLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onPaymentResult(result));

    /**
     * The same handling as paymentResultLauncher, except that a result other than OK turns retry
     * on instead of off.
     */
    public final androidx.activity.result.ActivityResultLauncher paymentCancelLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> onCancelledPaymentResult(result));

    /**
     * Replaces any existing dialog, so only the latest cancel message is ever on screen. Closing
     * it also clears the ScheduleTripCancel singleton, so the cancel is not shown again from that
     * data.
     */
    public static void showScheduleCancelDialog(final Activity activity, String msg) {
        if (scheduleCancelDialog != null) {
            if (scheduleCancelDialog.isShowing()) {
                dismissScheduleCancelDialog();
            }
            // The old reference is dropped even when that dialog was built but not showing.
            scheduleCancelDialog = null;
        }
        scheduleCancelDialog = new NotificationDialog(activity, msg) {
            @Override
            public void onCloseClicked() {
                ScheduleTripCancel.getInstance().clear();
                dismissScheduleCancelDialog();
            }
        };
        scheduleCancelDialog.show();
    }

    /**
     * The field is nulled only when the dialog was showing. A dialog that exists but is hidden
     * stays referenced until showScheduleCancelDialog replaces it.
     */
    public static void dismissScheduleCancelDialog() {
        if (scheduleCancelDialog != null && scheduleCancelDialog.isShowing()) {
            scheduleCancelDialog.dismiss();
            scheduleCancelDialog = null;
        }
    }

    /**
     * This runs before onCreate, when preferenceHelper is still unset, so preferences are read
     * from the incoming base context. Wrapping that context with the saved language makes every
     * resource lookup on this screen use that locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        PreferenceHelper preferences = PreferenceHelper.getInstance(base);
        String language = preferences.getLanguageCode();
        super.attachBaseContext(LocaleContextWrapper.setLocale(base, language));
    }

    /**
     * A font scale above 1.0 is clamped to 1.0, and scaledDensity is rebuilt to match. For
     * example, a scale of 1.3 becomes 1.0, so scaledDensity equals density and sp text renders at
     * the dp size. A scale of 1.0 or less is left unchanged. The passed Configuration object is
     * modified in place.
     */
    public void limitFontScale(Configuration newConfig) {
        if (newConfig.fontScale > 1.0f) {
            newConfig.fontScale = 1.0f;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            WindowManager windowManager =
                    (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = newConfig.fontScale * metrics.density;
            getBaseContext().getResources().updateConfiguration(newConfig, metrics);
        }
    }

    /**
     * The dialog is built on this screen, but Yes finishes every activity sharing the task
     * affinity of the activity passed in.
     */
    protected void showExitDialog(final Activity activity) {
        exitDialog =
                new BigLabelDialog(this, getString(R.string.text_exit_caps),
                        getString(R.string.msg_are_you_sure), getString(R.string.text_yes),
                        getString(R.string.text_no)) {
                    @Override
                    public void onNoClicked() {
                        exitDialog.dismiss();
                    }

                    @Override
                    public void onYesClicked() {
                        exitDialog.dismiss();
                        activity.finishAffinity();
                    }
                };
        exitDialog.show();
    }

    /**
     * A new dialog is built only when none is showing, so repeated connectivity losses do not
     * stack dialogs. onDisableClicked closes the app's screens. onEnableClicked opens system
     * settings and leaves the dialog up.
     */
    protected void showNoInternetDialog() {
        if ((noInternetDialog == null || !noInternetDialog.isShowing())) {
            noInternetDialog =
                    new EnableDisableDialog(BaseActivity.this,
                            getString(R.string.msg_internet_enable), getString(R.string.text_no),
                            getString(R.string.text_yes)) {
                        @Override
                        public void onDisableClicked() {
                            dismissNoInternetDialog();
                            finishAffinity();
                        }

                        @Override
                        public void onEnableClicked() {
                            startActivity(new Intent(Settings.ACTION_SETTINGS));
                        }
                    };
            // The dialog is not shown on a screen that is already finishing, because its window is
            // going away.
            if (!isFinishing()) {
                noInternetDialog.show();
            }
        }
    }

    /**
     * With no split request, the payment state is cleared and the method returns. Otherwise the
     * dialog is wanted only under all of these conditions: there is a session, the trip id is set,
     * payment mode is "0", isTripEnd is 1, and payment status is 0 or 2. For example, mode "0",
     * end 1 and status 2 show or refresh the dialog. Status 1 does nothing, and any dialog already
     * up is left alone.
     */
    protected void showPaymentDialogIfNeeded() {
        if (currentTrip.getSplitPaymentRequest() == null) {
            clearPaymentState();
            return;
        }
        if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())
                && !TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getTripId())
                && TextUtils.equals(currentTrip.getSplitPaymentRequest().getPaymentMode(),
                String.valueOf(0))
                && currentTrip.getSplitPaymentRequest().getIsTripEnd() == 1
                && (currentTrip.getSplitPaymentRequest().getPaymentStatus() == 0
                || currentTrip.getSplitPaymentRequest().getPaymentStatus() == 2)) {

            // The dialog is static, so it may have been opened by another screen. When it is
            // showing it just receives the new request data instead of a second dialog being
            // built.
            if (paymentDialog != null && paymentDialog.isShowing()) {
                paymentDialog.updateRequest(currentTrip.getSplitPaymentRequest());
            } else {
                // Without a stored key, stripe keeps its previous value, which may be null, and
                // the handler below is built with that value.
                if (!TextUtils.isEmpty(preferenceHelper.getStripeKey())) {
                    initStripe();
                }
                // A nonzero card flag becomes true. onPaymentComplete is the handler's completion
                // callback; it completes the handler and clears the payment state.
                paymentHelper = new PaymentHandler(
                        this, stripe, currentTrip.getSplitPaymentRequest().getTripId(),
                        preferenceHelper.getUserId(), preferenceHelper.getSessionToken(),
                        preferenceHelper.getIsCardAdded() != 0, this::onPaymentComplete);

                paymentDialog = new PaymentCompleteDialog(this) {
                    @Override
                    public void onRetry() {
                        // Pressing retry in the dialog turns off payment on the current handler.
                        if (paymentHelper != null) {
                            paymentHelper.setPaymentEnabled(false);
                        }
                    }
                };
                if (!isFinishing()) {
                    // The delay gives the screen a second to settle. The static show method reads
                    // the field at run time, so it shows whatever dialog is stored then and
                    // catches the error if that dialog is null or unusable.
                    new Handler().postDelayed(BaseActivity::showPaymentDialog, 1000);
                }
            }
        }
    }

    /**
     * With no split request, the split state is cleared. The split dialog is shown only while
     * there is a session and a trip id and the payment mode is still empty, that is, before a mode
     * is chosen. A dialog that is already showing only gets its data refreshed.
     */
    protected void showSplitPaymentRequest() {
        if (currentTrip.getSplitPaymentRequest() == null) {
            clearSplitPaymentRequest();
            return;
        }
        if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())
                && !TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getTripId())
                && TextUtils.isEmpty(currentTrip.getSplitPaymentRequest().getPaymentMode())) {
            if (splitRequestDialog != null && splitRequestDialog.isShowing()) {
                splitRequestDialog.updateRequest(currentTrip.getSplitPaymentRequest());
            } else {
                splitRequestDialog = new SplitPaymentRequestDialog(this) {
                    @Override
                    public void onDecline() {
                        // Decline depends on status. Status 1 with no mode chosen opens the
                        // payment screen. Any other status sends status 2, which on success clears
                        // the request.
                        if (currentTrip.getSplitPaymentRequest().getStatus() == 1
                                && TextUtils.isEmpty(currentTrip.getSplitPaymentRequest()
                                .getPaymentMode())) {
                            openPaymentScreen();
                        } else {
                            sendSplitPaymentStatus(
                                    currentTrip.getSplitPaymentRequest().getTripId(),
                                    2);
                        }
                    }

                    @Override
                    public void onAccept() {
                        // Accept works in two steps. With status 0, the first Accept sends status
                        // 1. On success, status becomes 1 and the dialog refreshes. A second
                        // Accept then sends the current payment mode through
                        // updateSplitPaymentMode.
                        if (currentTrip.getSplitPaymentRequest().getStatus() == 1) {
                            updateSplitPaymentMode(currentTrip.getSplitPaymentRequest().getTripId(),
                                    currentTrip.getSplitPaymentRequest().getPaymentMode());

                        } else {
                            sendSplitPaymentStatus(
                                    currentTrip.getSplitPaymentRequest().getTripId(),
                                    1);
                        }
                    }
                };
                if (!isFinishing()) {
                    new Handler().postDelayed(BaseActivity::showSplitRequestDialog, 1000);
                }
            }
        }
    }

    /**
     * This is static so postDelayed can take a method reference. The catch absorbs a null field or
     * a window that is gone by the time it runs.
     */
    private static void showSplitRequestDialog() {
        try {
            splitRequestDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void showPaymentDialog() {
        try {
            paymentDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first socket argument is expected to be a JSONObject. Only a non-empty "type_id"
     * triggers a settings refetch. An empty argument array, an argument of another type or a JSON
     * error all fall into the catch and are logged.
     */
    private void onSocketSplitEvent(Object[] args) {
        if (args != null) {
            try {
                JSONObject data = (JSONObject) args[0];
                LogUtils.logInfo(className, "SocketHelper --> registerSocketForSplit --> " + data);
                if (data.has("type_id") && !(data.getString("type_id").isEmpty())) {
                    fetchSettingsAndCheckPayment();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Socket callbacks arrive on the socket's own thread. The dialog work that follows must run on
     * the UI thread.
     */
    private void postSocketEventToUi(Object[] args) {
        runOnUiThread(() -> onSocketSplitEvent(args));
    }

    private void onPaymentComplete() {
        if (paymentHelper != null) {
            paymentHelper.complete();
        }
        clearPaymentState();
    }

    // Joins the user's socket room and listens for split payment events on it.
    private void joinUserRoom() {
        // Without a user id no room is joined and no listener is added. splitEvent therefore stays
        // null, and onStop skips the off() call.
        if (TextUtils.isEmpty(preferenceHelper.getUserId())) {
            return;
        }
        SocketManager socketManager = SocketManager.getInstance();
        // The socket is connected first so that the join and the "room" emit go out on a live
        // connection. Both calls carry the user id.
        if (!socketManager.isConnected())
            socketManager.connect();

        socketManager.getSocket().joinRoom(preferenceHelper.getUserId());
        socketManager.getSocket().emit("room", preferenceHelper.getUserId());
        // The event name is the user id itself. onStart calls this on every start and onStop
        // removes the listener, so a screen has one listener while it is started.
        splitEvent = preferenceHelper.getUserId();
        socketManager.getSocket().on(splitEvent, splitListener);
    }


    /**
     * Takes a resolved color int, not a resource id. The translucent-status flag has to be cleared
     * and the draws-system-bar-backgrounds flag added, or setStatusBarColor has no visible effect.
     */
    private void applyStatusBarColor(@ColorInt int colorId) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colorId);
    }

    /**
     * Must run after a layout holding appToolbar and its child views has been set; otherwise
     * toolbar is null and the child lookups throw. The default title is hidden so the custom title
     * view is the only one shown.
     */
    protected void initToolbar() {
        toolbar = findViewById(R.id.appToolbar);
        toolbarTitle = toolbar.findViewById(R.id.tvToolbarTitle);
        toolbarIcon = toolbar.findViewById(R.id.ivToolbarIcon);
        toolbarButton = toolbar.findViewById(R.id.btnToolBar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The back arrow enabled above is routed to the subclass's onNavigationClick.
        toolbar.setNavigationOnClickListener(this::onToolbarNavClick);
    }

    private void onToolbarNavClick(View view) {
        onNavigationClick();
    }

    public abstract void onNavigationClick();

    /**
     * Sets the global 3-D Secure 2 config with a timeout of 5, then initializes
     * PaymentConfiguration with the stored key and builds the shared Stripe client from the key
     * read back. Each call replaces the static stripe instance.
     */
    protected void initStripe() {
        PaymentAuthConfig.Stripe3ds2UiCustomization customization =
                new PaymentAuthConfig.Stripe3ds2UiCustomization.Builder().build();

        PaymentAuthConfig.init(new PaymentAuthConfig.Builder()
                .set3ds2Config(new PaymentAuthConfig.Stripe3ds2Config.Builder()
                        .setTimeout(5)
                        .setUiCustomization(customization)
                        .build())
                .build());
        PaymentConfiguration.init(this, preferenceHelper.getStripeKey());
        stripe = new Stripe(this,
                PaymentConfiguration.getInstance(this).getPublishableKey()
        );
    }

    private void onUnlockPaymentResult(ActivityResult result) {
        // Retry is allowed for any result from the retry flow; the result itself is not read.
        if (paymentHelper != null) paymentHelper.setRetryable(true);
    }

    private void onPaymentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (paymentHelper != null) paymentHelper.complete();
            clearPaymentState();
            return;
        }
        // A payment screen that ends without OK counts as a cancel. Retry is turned off here,
        // whereas the cancel launcher turns it on.
        if (paymentHelper != null) paymentHelper.setRetryable(false);
        UiUtils.showToast(getString(R.string.error_payment_cancel), this);
    }

    private void onCancelledPaymentResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (paymentHelper != null) paymentHelper.complete();
            clearPaymentState();
            return;
        }

        if (paymentHelper != null) paymentHelper.setRetryable(true);
        UiUtils.showToast(getString(R.string.error_payment_cancel), this);
    }

    /**
     * Posts the user id, token, trip id and the given status. The progress dialog is closed in
     * both callbacks. A response that fails validation only closes the progress dialog. A
     * server-side failure clears the split request and shows the error code.
     */
    private void sendSplitPaymentStatus(final String tripId, final int paymentStatus) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("status", paymentStatus);
            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<IsSuccessResponse> call =
                    apiService.updateSplitPaymentStatus(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response) && response.body() != null) {
                        if (response.body().isSuccess()) {
                            // On success with status 1, the stored request moves to status 1 and
                            // the open dialog is refreshed, so its next Accept sends a payment
                            // mode. Success with status 2 drops the request.
                            if (paymentStatus == 1) {
                                if (currentTrip.getSplitPaymentRequest() != null) {
                                    currentTrip.getSplitPaymentRequest().setStatus(paymentStatus);
                                    splitRequestDialog.updateRequest(currentTrip.getSplitPaymentRequest());
                                }
                            } else if (paymentStatus == 2) {
                                clearSplitPaymentRequest();
                            }
                        } else {
                            clearSplitPaymentRequest();
                            UiUtils.showErrorCode(response.body().getErrorCode(), BaseActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
    }

    /**
     * The mode string is parsed as an integer. An empty or non-numeric mode makes parseInt throw,
     * and the broad catch logs that instead of letting it crash.
     */
    private void updateSplitPaymentMode(String tripId, String paymentMode) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", tripId);
            jsonObject.put("payment_mode", Integer.parseInt(paymentMode));
            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<IsSuccessResponse> call =
                    apiService.updateSplitPaymentMode(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response) && response.body() != null) {
                        // On success the request is cleared and the server's message is shown.
                        if (response.body().isSuccess()) {
                            clearSplitPaymentRequest();
                            UiUtils.showMessageCode(response.body().getMessage(), BaseActivity.this);
                        } else {
                            // On failure the chosen mode is reset to null, so the request again
                            // matches showSplitPaymentRequest's empty-mode condition. Only for
                            // error code 435 is the request kept for another attempt; any other
                            // code clears it.
                            currentTrip.getSplitPaymentRequest().setPaymentMode(null);
                            if (response.body().getErrorCode() != 435) {
                                clearSplitPaymentRequest();
                            }
                            UiUtils.showErrorCode(response.body().getErrorCode(), BaseActivity.this);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(className, e);
        }
    }

    /**
     * The dialog is dismissed and nulled only when it is showing and this screen is not finishing.
     * The request on CurrentTrip is cleared in every case. Because the payment dialog reads the
     * same request, this also makes the next showPaymentDialogIfNeeded take its early-clear
     * branch.
     */
    private void clearSplitPaymentRequest() {
        if (splitRequestDialog != null && splitRequestDialog.isShowing() && !isFinishing()) {
            splitRequestDialog.dismiss();
            splitRequestDialog = null;
        }
        currentTrip.setSplitPaymentRequest(null);
    }

    /**
     * The handler and the static stripe are released only together with a showing dialog. When no
     * dialog is up, both stay set. The shared split request is cleared in every case.
     */
    public void clearPaymentState() {
        if (paymentDialog != null && paymentDialog.isShowing() && !isFinishing()) {
            paymentDialog.dismiss();
            paymentDialog = null;
            paymentHelper = null;
            stripe = null;
        }
        currentTrip.setSplitPaymentRequest(null);
    }

    protected void dismissNoInternetDialog() {
        if ((noInternetDialog != null && noInternetDialog.isShowing())) {
            noInternetDialog.dismiss();
            noInternetDialog = null;
        }
    }

    /**
     * Builds a mailto URI with the admin address, a subject and a body, and limits the intent to
     * one mail app package. When that app cannot handle it, a toast says so instead of starting
     * anything.
     */
    public void sendEmailToAdmin() {
        Uri uri =
                Uri.parse("mailto:" + preferenceHelper.getAdminEmail() + "?subject=" +
                        "Request to Admin &body=Hello sir");
        Intent emailApp = new Intent(Intent.ACTION_VIEW, uri);
        emailApp.setPackage("com.google.android.gm");
        if (emailApp.resolveActivity(getPackageManager()) != null) {
            startActivity(emailApp);
        } else {
            UiUtils.showToast(getResources().getString(R.string.msg_google_mail_app_not_installed),
                    this);
        }
    }

    /**
     * Asks the server for a Firebase custom token, with type 10. On success the token is saved
     * before signInFirebase is called, because that method reads the token from preferences.
     */
    public void generateFirebaseToken() {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("type", 10);
            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<GenerateFirebaseTokenResponse> call =
                    apiService.generateFirebaseToken(ApiHelper.toJsonBody(jsonObject));

            call.enqueue(new Callback<GenerateFirebaseTokenResponse>() {
                @Override
                public void onFailure(Call<GenerateFirebaseTokenResponse> call, Throwable t) {
                    LogUtils.logThrowable(BaseActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<GenerateFirebaseTokenResponse> call,
                                       Response<GenerateFirebaseTokenResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response) && response.body() != null) {
                        if (response.body().getSuccess()) {
                            LogUtils.logInfo(BaseActivity.class.getSimpleName(),
                                    "generateFirebaseAccessToken");
                            preferenceHelper.putFirebaseToken(response.body().getFirebaseToken());
                            signInFirebase();
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(),
                                    BaseActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Signs in only when Firebase has no current user, so an existing session is kept and a new
     * token goes unused. The listener is registered against this activity, so the Task API drops
     * it when the activity stops.
     */
    public void signInFirebase() {
        if (firebaseAuth.getCurrentUser() == null) {
            firebaseAuth.signInWithCustomToken(preferenceHelper.getFirebaseToken())
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        firebaseAuth.getCurrentUser();
                        Log.e("TAG", "Chat FirebaseUser");
                    } else {
                        UiUtils.showToast("Authentication failed.", BaseActivity.this);
                    }
                }
            });
        }
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * The listener is also passed to the network monitor when one exists. The monitor is set in
     * onCreate, so a call before that only stores the listener.
     */
    public void setConnectivityListener(ConnectivityListener connectivityListener) {
        this.connectivityListener = connectivityListener;
        if (networkMonitor != null)
            networkMonitor.setConnectionListener(connectivityListener);
    }

    /**
     * Hides the toolbar button and icon so that only the title shows. Requires initToolbar to have
     * run first.
     */
    public void setToolbarTitle(String title) {
        toolbarTitle.setText(title);
        toolbarButton.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.GONE);
    }

    /**
     * Replaces the title's layout params with wrap-content and start gravity. The title must be
     * non-null, because isEmpty is called on it. An empty title makes the toolbar transparent; any
     * other title makes it white.
     */
    public void setToolbarTitleStart(String title) {
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT);

        layoutParams.gravity = Gravity.START;

        toolbarTitle.setLayoutParams(layoutParams);
        toolbarTitle.setText(title);
        toolbarButton.setVisibility(View.GONE);
        toolbarIcon.setVisibility(View.GONE);
        if (title.isEmpty()) {
            toolbar.setBackgroundColor(getResources()
                    .getColor(android.R.color.transparent));
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.white_color));
        }
    }

    /**
     * isDrawable chooses whether the resource id is read as a drawable or as a color. An elevation
     * id above 0 is resolved as a dimension, and 0 or less sets elevation to 0. Nothing happens
     * when there is no toolbar.
     */
    public void setToolbarBackground(boolean isDrawable, int backgroundColorRes,
                                     int backgroundElevationRes) {
        if (toolbar != null) {
            if (isDrawable) {
                toolbar.setBackground(AppCompatResources.getDrawable(this, backgroundColorRes));
            } else {
                toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(),
                        backgroundColorRes,
                        null));
            }
            if (backgroundElevationRes > 0) {
                toolbar.setElevation(
                        getResources().getDimensionPixelOffset(backgroundElevationRes));
            } else {
                toolbar.setElevation(0);
            }
        }
    }

    public void setToolbarNavIcon(int drawableRes) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(AppCompatResources.getDrawable(this, drawableRes));
        }
    }

    /**
     * Shows the button in place of the icon. There are no null checks, so initToolbar must have
     * run first.
     */
    public void setToolbarButton(String buttonTitle, View.OnClickListener onClickListener) {
        toolbarIcon.setVisibility(View.GONE);
        toolbarButton.setVisibility(View.VISIBLE);
        toolbarButton.setOnClickListener(onClickListener);
        toolbarButton.setText(buttonTitle);
    }

    /**
     * Safe to call before initToolbar. A null icon hides the icon view and leaves its old click
     * listener in place.
     */
    public void setToolbarIcon(Drawable icon, View.OnClickListener onClickListener) {
        if (toolbarButton != null) {
            toolbarButton.setVisibility(View.GONE);
        }
        if (toolbarIcon != null) {
            if (icon != null) {
                toolbarIcon.setVisibility(View.VISIBLE);
                toolbarIcon.setImageDrawable(icon);
                toolbarIcon.setOnClickListener(onClickListener);
            } else {
                toolbarIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SRC_IN keeps each source pixel's alpha and replaces its color with the tint. For example, an
     * opaque red tint on a pixel with alpha 128 yields red at alpha 128, and transparent pixels
     * stay transparent. A new ARGB_8888 bitmap of the same size is returned, and the input bitmap
     * is not changed.
     */
    public Bitmap tintBitmap(Bitmap bitmap, @ColorInt int tintColorInt) {
        Paint paint = new Paint();
        ColorFilter filter =
                new PorterDuffColorFilter(tintColorInt, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);

        Bitmap tintedBitmap =
                Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tintedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return tintedBitmap;
    }

    /**
     * Returns null, after logging, if the package manager cannot find this app's own package.
     */
    public String getAppVersionName() {
        try {
            PackageInfo pInfo = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);

            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(BaseActivity.class.getName(), e);
        }
        return null;
    }

    /**
     * On success the method shows the server message, clears the session data and signs out of
     * Firebase, then either restarts at splash with the whole task cleared or opens the main
     * screen. On any failure the local session is left as it was.
     */
    public void logoutUser(final boolean toSplash) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<IsSuccessResponse> call =
                    apiService.logout(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(BaseActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call,
                                       Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response) && response.body() != null) {
                        if (response.body().isSuccess()) {
                            UiUtils.showMessageCode(response.body().getMessage(),
                                    BaseActivity.this);
                            preferenceHelper.clearSessionData();
                            firebaseAuth.signOut();
                            if (toSplash) {
                                restartToSplash();
                            } else {
                                openMainScreen();
                            }
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(),
                                    BaseActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Sends a user id only while there is a session; otherwise null is put. Android's
     * JSONObject.put with a null value removes the key, so the user id is left out of the request.
     * The same rule applies to a null app version.
     */
    private void fetchSettingsAndCheckPayment() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id",
                    !TextUtils.isEmpty(preferenceHelper.getSessionToken()) ?
                            preferenceHelper.getUserId() : null);
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("app_version", getAppVersionName());
            jsonObject.put("device_type", "android");

            ApiService apiService = ApiHelper.getRetrofit().create(ApiService.class);
            Call<SettingsDetailsResponse> call =
                    apiService.getSettingsDetails(ApiHelper.toJsonBody(jsonObject));
            call.enqueue(new Callback<SettingsDetailsResponse>() {
                @Override
                public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BaseActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<SettingsDetailsResponse> call,
                                       Response<SettingsDetailsResponse> response) {
                    if (parseContent.isResponseValid(response)) {
                        // After the settings are applied, the split dialog is checked before the
                        // payment dialog. Both checks read the same shared request on CurrentTrip.
                        parseContent.applySettings(response.body());
                        runOnUiThread(() -> {
                            showSplitPaymentRequest();
                            showPaymentDialogIfNeeded();
                        });
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in order and the first match wins. A required referral with status 0 opens
     * the referral screen. Otherwise, a document flag of 0 opens documents as a screen not opened
     * from the drawer. Otherwise the city selection opens.
     */
    public void routeToNextScreen() {
        if (preferenceHelper.isReferralRequired() && preferenceHelper.getReferralStatus() == 0) {
            openReferralScreen();
        } else if (preferenceHelper.getIsDocumentUploaded() == 0) {
            openDocumentScreen(false);
        } else {
            openSelectCity();
        }
    }

    /**
     * Builds an intent for this app's own details page in system settings, using a package URI
     * built from getPackageName.
     */
    protected Intent getAppSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }

    /**
     * Starts the main screen and finishes every activity with this affinity, so it becomes the
     * only screen left. The fade transition is applied after the start.
     */
    public void openMainScreen() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Opens payments flagged as opened from the drawer. The current screen stays on the back
     * stack.
     */
    protected void openPaymentScreen() {
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("is_click_inside_drawer", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openDocumentScreen(boolean isClickInsideDrawer) {
        Intent intent = new Intent(this, DocumentActivity.class);
        intent.putExtra("is_click_inside_drawer", isClickInsideDrawer);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void openSplashScreen() {
        startActivity(new Intent(this, SplashScreenActivity.class));
    }

    public void openSelectCity() {
        startActivity(new Intent(this, SelectCityActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes the splash screen the root of a fresh task.
     * finishAffinity also closes the current screen.
     */
    public void restartToSplash() {
        Intent intent =
                new Intent(BaseActivity.this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Unlike openMainScreen, this leaves the current screen unfinished.
     */
    protected void openMainDrawer() {
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    protected void openReferralScreen() {
        Intent intent = new Intent(this, ReferralEnterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Hides the soft keyboard if a view has focus.
     */
    public void hideKeyboard() {
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard when it is hidden and hides it when it is shown.
     */
    public void toggleKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * This path runs only while the static stripe client exists, and Stripe decides from the
     * request code whether the result belongs to it. A Succeeded status notifies the handler. Any
     * other status, or an error, closes the progress dialog and turns retry on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data,
                    new ApiResultCallback<PaymentIntentResult>() {

                        @Override
                        public void onSuccess(@NonNull PaymentIntentResult result) {
                            final PaymentIntent paymentIntent = result.getIntent();
                            final StripeIntent.Status status = paymentIntent.getStatus();
                            if (status == StripeIntent.Status.Succeeded) {
                                if (paymentHelper != null) {
                                    paymentHelper.notifySuccess(null, null, 0);
                                }
                            } else {
                                UiUtils.dismissProgressDialog();
                                if (paymentHelper != null) {
                                    paymentHelper.setRetryable(true);
                                }
                            }
                        }

                        @Override
                        public void onError(@NonNull Exception e) {
                            UiUtils.dismissProgressDialog();
                            UiUtils.showToast(e.getMessage(), BaseActivity.this);
                            if (paymentHelper != null) {
                                paymentHelper.setRetryable(true);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // When nothing has focus, a new View is used so the call still has a view. Its window
        // token is null.
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        super.onBackPressed();
    }

    /**
     * The order matters: super first, then the status bar, the singletons and the font cap. The
     * receiver is registered last, just before Firebase, so it only fires once the fields it uses
     * are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor(ResourcesCompat.getColor(getResources(),
                R.color.color_app_status_bar, null));
        parseContent = ParseContent.getInstance();
        parseContent.init(this);
        parseContent.initFormats();
        currentTrip = CurrentTrip.getInstance();
        addressUtils = AddressUtilsEber.getInstance();
        preferenceHelper = PreferenceHelper.getInstance(this);
        currencyFormatter = CurrencyFormatter.getInstance();
        limitFontScale(getResources().getConfiguration());

        IntentFilter filter = new IntentFilter();
        filter.addAction("eber.client.CLIENT_DECLINE");
        filter.addAction("eber.client.CLIENT_APPROVED");
        filter.addAction("eber.client.SPLIT_PAYMENT_REQUEST");
        filter.addAction("eber.client.REMOVE_SPLIT_PAYMENT_REQUEST");
        filter.addAction("eber.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST");
        filter.addAction("eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_ADMIN");
        filter.addAction("eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_NO_PROVIDER_FOUND");
        filter.addAction("eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_DISPATCHER");
        networkMonitor = NetworkMonitor.getInstance();
        // Registered with the application context, so the monitor does not keep this activity
        // alive.
        networkMonitor.register(getApplicationContext());
        // On API 33 and later the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }
        firebaseAuth = FirebaseAuth.getInstance();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. The toolbar icon's listener is cleared and any
        // progress dialog is closed before teardown.
        unregisterReceiver(actionReceiver);
        if (toolbarIcon != null) {
            toolbarIcon.setOnClickListener(null);
        }
        UiUtils.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with joinUserRoom in onStart. The stored event name and the same listener instance
        // remove exactly what was added.
        if (splitEvent != null) {
            SocketManager.getInstance().getSocket().off(splitEvent, splitListener);
            splitEvent = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a screen coming back from the background rejoins the room and
        // listens again.
        joinUserRoom();
    }

    /**
     * An inner class, so each action can reach this screen's listeners, network monitor and dialog
     * methods. Actions with no matching case are ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Decline and approve are passed only to the RequestListener set by a
                    // subclass.
                    case "eber.client.CLIENT_DECLINE":
                        if (requestListener != null) {
                            requestListener.onRequestDeclined();
                        }
                        break;
                    case "eber.client.CLIENT_APPROVED":
                        if (requestListener != null) {
                            requestListener.onRequestApproved();
                        }
                        break;
                    case "eber.client.SPLIT_PAYMENT_REQUEST":
                    case "eber.client.REMOVE_SPLIT_PAYMENT_REQUEST":
                    case "eber.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST":
                        // A split request pushed, removed or asked to pay: the settings call
                        // reloads it and shows or clears its dialog, as the socket event does.
                        fetchSettingsAndCheckPayment();
                        break;
                    // The three schedule-cancel reasons share one dialog and differ only in their
                    // message. Each new one replaces any cancel dialog already showing.
                    case "eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_ADMIN":
                        showScheduleCancelDialog(BaseActivity.this,
                                getString(R.string.PUSH_MESSAGE_221));
                        break;
                    case "eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_NO_PROVIDER_FOUND":
                        showScheduleCancelDialog(BaseActivity.this,
                                getString(R.string.PUSH_MESSAGE_222));
                        break;
                    case "eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_DISPATCHER":
                        showScheduleCancelDialog(BaseActivity.this,
                                getString(R.string.PUSH_MESSAGE_223));
                        break;
                    case "android.net.conn.CONNECTIVITY_CHANGE":
                        // Reports the monitor's current connection state to the subclass's
                        // listener.
                        if (connectivityListener != null) {
                            connectivityListener.onConnectivityChanged(networkMonitor.isConnected());
                        }
                        break;
                }
            }
        }
    }
}
