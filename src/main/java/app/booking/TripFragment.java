/*
 * Runs the rider's screen for a trip in progress: a map with provider, pickup and destination
 * markers, the planned route and the travelled path, driver and fare details, payment mode, promo
 * code, wait and trip timers, cancellation and chat. Most changes go through getTripStatus, which
 * reloads the trip on onStart, on local trip broadcasts and on socket pushes flagged as trip
 * changes. It fills the shared CurrentTrip through the parser and hands the provider status to
 * updateTripStatus, whose tripStatus field lets each stage's dialog and sound fire once. Socket
 * pushes without that flag move the provider marker and extend the travelled path directly. Screen
 * updates wait for the map, which loads asynchronously, and listeners, the receiver and the timers
 * are attached in onStart and removed in onStop. The payment flows (direct charge, web form,
 * PayPal, Stripe, extra verification) end in closeTrip when the charge completes and otherwise
 * mostly in the failed-payment dialog for a retry.
 */
package app.booking;

import app.adapters.PaymentGatewayAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cabe.rider.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.ChatActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.SplitPaymentActivity;
import com.jalnoria.eber.components.CancelReasonDialog;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.FavAddressDialog;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontAutocompleteView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.NotificationDialog;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.components.PromoCodeDialog;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.LegsItem;
import com.jalnoria.eber.models.datamodels.Message;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.datamodels.PromoCode;
import com.jalnoria.eber.models.datamodels.RoutesItem;
import com.jalnoria.eber.models.datamodels.StepsItem;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.datamodels.TripStopAddresses;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CancellationReasonResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.GoogleDirectionResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.PromoListResponse;
import com.jalnoria.eber.models.responsemodels.PromoResponse;
import com.jalnoria.eber.models.responsemodels.ProviderDetailResponse;
import com.jalnoria.eber.models.responsemodels.TripPathResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.UpdateDestinationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.LatLngInterpolator;
import com.jalnoria.eber.utils.MapsApi;
import com.jalnoria.eber.utils.PaypalHelper;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.maps.android.PolyUtil;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives trip pushes from the hosting activity through onTripSocketUpdate, onTripRefresh and
 * onTripCancelled, chat changes as a Firebase ValueEventListener, and the map through onMapReady.
 * Each path ends either in getTripStatus, which reloads the whole trip, or in a direct marker,
 * path or label update.
 */
public class TripFragment extends BaseDrawerFragment implements OnMapReadyCallback, MainDrawerActivity.MapReadyListener,
        MainDrawerActivity.LocationUpdateListener, ValueEventListener,
        MainDrawerActivity.OnAddressListener, MainDrawerActivity.OnCameraListener {

    /**
     * Drives the per-minute refresh of the trip time label. The field is static, so the reference
     * belongs to the class rather than to one fragment instance. startTripTimer replaces it and
     * stopTripTimer cancels it, both guarded by tripTimerRunning.
     */
    private static Timer refreshTimer;
    private LinearLayout cardPaymentLayout;
    /**
     * The same list object is held by paymentAdapter. Items are added in place and the adapter is
     * then notified, so assigning a new list here would leave the spinner showing the old one.
     */
    private ArrayList paymentGateways;
    private LinearLayout waitTimeLayout;
    private PaymentGatewayAdapter paymentAdapter;
    private LinearLayout tripDetailLayout;
    private ImageView driverCarImage;
    private LinearLayout tripNoLayout;
    private CancelReasonDialog cancelReasonDialog;
    private NotificationDialog waitingDialog;
    private NotificationDialog confirmationDialog;
    private FavAddressDialog destinationDialog;
    private LocalBroadcastManager broadcastManager;
    private TextView pickupAddressText;
    private TripStatusReceiver tripReceiver;
    private TextView destinationAddressText;
    private String distanceUnit;
    private PaymentModeDialog paymentModeDialog;
    /**
     * Points the camera frames. updateMarkers clears and rebuilds it on each call, and the
     * target-location button reuses it to fit the view.
     */
    private ArrayList<LatLng> routePoints;
    private ImageView haveMessageImage;
    private LatLng destinationLatLng;
    private DatabaseReference chatReference;
    private LatLng pickupLatLng;
    private NumberFormat currencyFormat;
    private ImageButton cardButton;
    private TripResponse tripResponse;
    private ImageButton cashButton;
    private IntentFilter intentFilter;
    private LatLng providerLatLng;
    private BigLabelDialog paymentFailedDialog;
    private PromoCodeDialog promoDialog;
    private CityDetail cityDetail;
    private SoundPool soundPool;
    private LinearLayout tripStopsLayout;
    private int startSoundId;
    private int startStreamId;
    private MyAppTitleFontTextView carNameText;
    private int arrivedSoundId;
    private int arrivedStreamId;
    private MyAppTitleFontTextView carColorText;
    private MyAppTitleFontTextView carPlateText;
    private MyAppTitleFontTextView fareText;
    private MyAppTitleFontTextView tollAmountText;
    /**
     * Set from the pool's load callback. With two samples loading, it reflects whichever load
     * finished last.
     */
    private boolean soundLoaded;
    private LinearLayout carLayout;
    /**
     * One flag covers both sounds. While it is true, neither play method starts a sound. It only
     * returns to false through stopArrivedSound or stopStartSound, not when a sound ends on its
     * own.
     */
    private boolean soundPlaying;
    private LinearLayout carColorLayout;
    private LinearLayout carPlateLayout;
    private View divider1;
    private View divider2;
    private MyFontTextViewMedium driverNameText;
    private LinearLayout tollLayout;
    List mapMarkers;
    private MyFontTextViewMedium totalTimeLabel;
    private MyFontTextViewMedium totalDistanceLabel;
    private MyFontTextViewMedium waitTimeLabel;
    private MyFontTextViewMedium cardDetailsText;
    private TextView totalDistanceText;
    private TextView totalTimeText;
    private TextView waitTimeValue;
    private ImageView driverPhoto;
    private FloatingActionButton paymentModeButton;
    private FloatingActionButton targetLocationButton;
    private Button cancelTripButton;
    private TextView promoText;
    private TextView shareLocationText;
    private ImageView etaShareButton;
    private boolean waitTimerRunning;
    private ImageView callDriverButton;
    private boolean tripTimerRunning;
    private ImageView chatButton;
    private Marker destinationMarker;
    private CustomEventMapView mapView;
    private Marker providerMarker;
    private GoogleMap googleMap;
    private Marker sourceMarker;
    private TextView paymentModeText;
    private FrameLayout paymentSelectLayout;
    private TextView tripNumberText;
    private Polyline routePolyline;
    private TextView splitPaymentText;
    /**
     * Accumulates the travelled path, drawn in red. It only grows: fetchRoutePath,
     * addTripPathPoint and addTripPathPoints append to it, and each draw passes the whole
     * accumulated list to the map.
     */
    private PolylineOptions tripPathOptions;
    private TextView startConfirmationText;
    private CountDownTimer waitCountdown;
    private LinearLayout cashLayout;
    private Spinner paymentSpinner;
    /**
     * Holds the next provider status that should fire a one-time screen transition, and is -1
     * until the first valid status response. updateTripStatus compares the incoming status with
     * it, and each state method advances it: 1 sets 2, 2 runs startedState and sets 4, 4 runs
     * arrivedState and sets 6, 6 runs tripStartedState and sets 9. A repeated push of status 4
     * after arrival meets a stored 6, so the arrival dialog and sound are not replayed.
     */
    private int tripStatus = -1;
    /**
     * True means the next camera update should zoom onto the provider. animateCameraToProvider
     * consumes it by setting it false, after which rotateCamera only pans and turns the camera.
     * The target-location button and a successful destination change set it back to true.
     */
    private boolean cameraAutoFollow = true;
    /**
     * Blocks a second ETA share while one is in progress. Every exit of shareEta, getEta and
     * shareText sets it back to true, including failures and the toast branches.
     */
    private boolean etaShareEnabled = true;

    /**
     * Both launchers are registered as field initializers, so they exist before the fragment is
     * created, as registerForActivityResult requires. Whatever the payment screen returns, its
     * result code is not read and the failed-payment dialog opens again so the user can retry.
     */
    private final ActivityResultLauncher<Intent> paymentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onPaymentCanceled(result));
    /**
     * Receives the outcome of the web payment screen that payPayment opens for an HTML form or an
     * authorization URL.
     */
    private final ActivityResultLauncher<Intent> payStackLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> onPayStackResult(result));

    /**
     * Runs once when status 4 arrives while tripStatus expects it, then moves tripStatus to 6 so
     * the next transition waits for the trip to start. The confirmation-code link shows only for
     * trips that need OTP verification, and the route is fetched only when the trip has a
     * destination address.
     */
    private void arrivedState() {
        tripStatus = 6;
        startConfirmationText.setVisibility(tripResponse.getTrip().isOtpVerification() ? View.VISIBLE : View.GONE);
        showWaitingDialog(activity.getResources().getString(R.string.text_driver_arrvied));
        playArrivedSound();
        if (!TextUtils.isEmpty(tripResponse.getTrip().getDestinationAddress())) {
            fetchRoutePath();
        }
        dismissCancelReasonDialog();
        dismissConfirmationDialog();
    }

    /**
     * Stores the Directions JSON on the server as the pickup-to-destination path, with an empty
     * provider-to-pickup path, so that fetchRoutePath can draw it later without another Directions
     * request. The response is ignored and a failure is only logged.
     */
    private void saveTripPath(String path) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("googlePathStartLocationToPickUpLocation", "");
            jsonObject.put("googlePickUpLocationToDestinationLocation", path);
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            ApiHelper.getClient().create(ApiService.class)
                    .setTripPath(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call call, Response response) {}
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);
        }
    }

    /**
     * Fires once on status 2 and moves tripStatus to 4. It hides the confirmation-code link and
     * announces the change through the shared waiting dialog and the start sound.
     */
    private void startedState() {
        tripStatus = 4;
        startConfirmationText.setVisibility(View.GONE);
        showWaitingDialog(activity.getResources().getString(R.string.text_driver_started));
        playStartSound();
        dismissCancelReasonDialog();
        dismissConfirmationDialog();
    }

    /**
     * Points the camera from the provider toward where it is heading: the destination once the
     * status is 4 or above, the pickup before that. A missing end point gives a bearing of 0
     * through getBearing.
     */
    private void updateCameraForProvider() {
        if (activity.currentTrip.getIsProviderStatus() >= 4) {
            animateCameraToProvider(getBearing(providerLatLng, destinationLatLng), providerLatLng);
        } else {
            animateCameraToProvider(getBearing(providerLatLng, pickupLatLng), providerLatLng);
        }
    }

    /**
     * When getIsProviderRated returns 1, the trip closes at once. Otherwise the invoice opens, but
     * only while this fragment is attached and resumed, so a status that arrives in the background
     * does not switch screens.
     */
    private void tripEndState() {
        dismissWaitingDialog();
        dismissConfirmationDialog();
        if (activity.currentTrip.getIsProviderRated() == 1) {
            closeTrip();
        } else if (isAdded() && Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
            activity.openInvoiceFragment();
        }
    }

    /**
     * The Boolean tag records whether a promo is applied. onClick reads it to decide whether a tap
     * removes the promo or lists the available codes.
     */
    private void updatePromoView(boolean isPromoApplied) {
        if (isPromoApplied) {
            promoText.setText(String.format("%s %s", activity.getResources().getString(R.string.text_promo_applied),
                    activity.getResources().getString(R.string.text_tap_to_remove)));
            promoText.setTag(Boolean.TRUE);
        } else {
            promoText.setText(activity.getResources().getString(R.string.text_have_promocode));
            promoText.setTag(Boolean.FALSE);
        }
    }

    /**
     * Fires once on status 6 and moves tripStatus to 9, after which only status 9 changes the
     * screen. stopArrivedSound runs before playStartSound because both share the soundPlaying
     * flag, and without clearing it the start sound would be skipped. The distance starts at zero,
     * and fetchRoutePath seeds the travelled path.
     */
    private void tripStartedState() {
        stopWaitTimer();
        stopArrivedSound();
        tripStatus = 9;
        startConfirmationText.setVisibility(View.GONE);
        tripDetailLayout.setVisibility(View.VISIBLE);
        cancelTripButton.setVisibility(View.GONE);
        showWaitingDialog(activity.getResources().getString(R.string.text_trip_started));
        playStartSound();
        totalTimeLabel.setText(activity.getResources().getString(R.string.text_total_time));
        totalDistanceLabel.setText(activity.getResources().getString(R.string.text_total_distance));
        setTotalDistance(0.0);
        fetchRoutePath();
        dismissCancelReasonDialog();
        dismissConfirmationDialog();
    }

    /**
     * Only hides the split payment link. Whether it shows at all is decided once in onViewCreated
     * from the preference.
     */
    private void updateSplitPaymentView(boolean hideSplitPayment) {
        if (hideSplitPayment) {
            splitPaymentText.setVisibility(View.GONE);
        }
    }

    /**
     * The travelled path is drawn red and 15 px wide. The planned route in drawRoute uses blue at
     * the same width.
     */
    private void initTripPathOptions() {
        tripPathOptions = new PolylineOptions();
        tripPathOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_red_path, null));
        tripPathOptions.width(15.0F);
    }

    /**
     * The wait time row and the trip number row share one place, and exactly one of them is
     * visible.
     */
    private void updateWaitTimeView(boolean showWaitTime) {
        if (showWaitTime) {
            tripNoLayout.setVisibility(View.GONE);
            waitTimeLayout.setVisibility(View.VISIBLE);
        } else {
            waitTimeLayout.setVisibility(View.GONE);
            tripNoLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The chat node is the child named by the trip id under the database root. With no trip id the
     * reference stays null, and onStart and onStop skip the listener.
     */
    private void initChatReference() {
        if (!TextUtils.isEmpty(activity.preferenceHelper.getTripId())) {
            chatReference = FirebaseDatabase.getInstance().getReference().child(activity.preferenceHelper.getTripId());
        }
    }

    /**
     * The adapter wraps the same list that getTripStatus later fills, so notifyDataSetChanged is
     * enough to refresh the spinner.
     */
    private void initPaymentSpinner() {
        paymentGateways = new ArrayList<>();
        paymentAdapter = new PaymentGatewayAdapter(activity, paymentGateways);
        paymentSpinner.setAdapter(paymentAdapter);
    }

    /**
     * Only builds the filter, the receiver and the manager. Registration happens in onStart and
     * removal in onStop, so broadcasts are handled only between those two calls.
     */
    private void initTripReceiver() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("eber.client.TRIP_START");
        intentFilter.addAction("eber.client.TRIP_END");
        intentFilter.addAction("eber.client.PROVIDER_STARTED");
        intentFilter.addAction("eber.client.PROVIDER_ARRIVED");
        intentFilter.addAction("eber.client.WAITING_FOR_TIP");
        intentFilter.addAction("eber.client.TRIP_CANCEL_BY_PROVIDER");
        intentFilter.addAction("eber.client.ACTION_TRIP_CANCEL_BY_ADMIN");
        tripReceiver = new TripStatusReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
    }

    /**
     * A maximum of one stream means the pool plays a single sound at a time. Both samples load
     * asynchronously, and the soundLoaded check makes any play request before a successful load do
     * nothing.
     */
    private void initSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> onSoundLoaded(pool, sampleId, status));
        startSoundId = soundPool.load(activity, R.raw.bullitin, 1);
        arrivedSoundId = soundPool.load(activity, R.raw.driver_arrived_at_pickup, 1);
    }

    /**
     * Called on every animation frame. It places the marker at the interpolated point for the
     * current fraction between start and end, and keeps the icon centred on that point.
     */
    private static void animateMarkerStep(LatLngInterpolator interpolator, LatLng start, LatLng end, Marker marker,
                                          ValueAnimator animator) {
        try {
            marker.setPosition(interpolator.interpolate(animator.getAnimatedFraction(), start, end));
            marker.setAnchor(0.5F, 0.5F);
        } catch (Exception e) {}
    }

    /**
     * A load status of 0 means the sample loaded.
     */
    private void onSoundLoaded(SoundPool pool, int sampleId, int status) {
        soundLoaded = status == 0;
    }

    /**
     * The result is not inspected: any return from the payment screen reopens the failed-payment
     * dialog.
     */
    private void onPaymentCanceled(ActivityResult result) {
        showPaymentFailedDialog(0);
    }

    /**
     * The trip closes 1.5 s later, after the waiting dialogs have been hidden.
     */
    private void onPayStackResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            UiUtils.dismissProgressDialog();
            activity.hideWaitingForProviderDialog();
            dismissWaitingDialog();
            new Handler().postDelayed(() -> closeTrip(), 1500L);
        } else {
            showPaymentFailedDialog(0);
            UiUtils.showToast(getString(R.string.error_payment_cancel), activity);
        }
    }

    private static void onLocationSettingsResult(LocationSettingsResponse result) {}

    private static void onLocationSettingsFailure() {}

    private void hidePaymentLayouts() {
        cardPaymentLayout.setVisibility(View.GONE);
        cashLayout.setVisibility(View.GONE);
    }

    /**
     * Returns early while a reason dialog is already open. The fee text is passed only when the
     * provider status is 4 and the cancellation fee is positive, and is null otherwise. Picking a
     * reason clears the activity's trip update listener first, then passes this fragment to
     * cancelTrip.
     */
    private void showCancelReasonDialog(List reasons) {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            return;
        }
        String cancellationFee = activity.currentTrip.getIsProviderStatus() == 4
                && activity.currentTrip.getCancellationFee() > 0.0
                ? currencyFormat.format(activity.currentTrip.getCancellationFee()) : null;
        cancelReasonDialog = new CancelReasonDialog(activity, reasons, cancellationFee) {
            @Override
            public void onReasonSelected(String reason) {
                TripFragment.this.activity.setTripUpdateListener(null);
                TripFragment.this.activity.cancelTrip(reason, TripFragment.this);
                TripFragment.this.dismissCancelReasonDialog();
            }

            @Override
            public void onCancelClick() {
                TripFragment.this.dismissCancelReasonDialog();
            }
        };
        if (!activity.isFinishing()) {
            cancelReasonDialog.show();
        }
    }

    /**
     * Only an address of type 2 is acted on. It sends the destination to the server and moves or
     * creates the marker immediately, before the server answers.
     */
    private void showDestinationDialog() {
        if (!activity.isFinishing()) {
            if (destinationDialog != null && destinationDialog.isShowing()) {
                return;
            }
            destinationDialog = new FavAddressDialog(activity, destinationLatLng,
                    activity.currentTrip.getDestAddress(), 2) {
                @Override
                public void onAddressSelected(String address, LatLng latLng, int addressType) {
                    if (addressType == 2) {
                        TripFragment.this.setDestination(latLng, address);
                        if (TripFragment.this.destinationMarker != null) {
                            TripFragment.this.destinationMarker.setPosition(latLng);
                        } else {
                            TripFragment.this.addDestinationMarker(latLng);
                        }
                    }
                }
            };
            destinationDialog.show();
        }
    }

    /**
     * Offers only the payment options the preferences allow. With a promo in use, switching to a
     * mode whose city flag is 0 first asks through showPromoVoidDialog. Otherwise the change is
     * sent only when the mode differs from the current one. Example: a promo is used, card (0) is
     * chosen and getIsPromoApplyForCard is 0, so the warning appears instead of an immediate
     * change.
     */
    private void showPaymentModeDialog() {
        if (!activity.isFinishing()) {
            if (paymentModeDialog != null && paymentModeDialog.isShowing()) {
                return;
            }
            paymentModeDialog = new PaymentModeDialog(activity) {
                @Override
                public void onPaymentModeSelected(int paymentMode) {
                    if (CurrentTrip.getInstance().getIsPromoUsed() == 1) {
                        if (paymentMode == 0 && TripFragment.this.cityDetail.getIsPromoApplyForCard() == 0
                                || paymentMode == 1 && TripFragment.this.cityDetail.getIsPromoApplyForCash() == 0) {
                            TripFragment.this.showPromoVoidDialog(paymentMode);
                            TripFragment.this.paymentModeDialog.dismiss();
                        } else {
                            if (CurrentTrip.getInstance().getPaymentMode() != paymentMode) {
                                TripFragment.this.changePaymentType(paymentMode);
                            }
                            dismiss();
                        }
                    } else {
                        if (CurrentTrip.getInstance().getPaymentMode() != paymentMode) {
                            TripFragment.this.changePaymentType(paymentMode);
                        }
                        dismiss();
                    }
                }
            };
            paymentModeDialog.setPaymentOptions(activity.preferenceHelper.getPaymentCardAvailable(),
                    activity.preferenceHelper.getPaymentCashAvailable());
            paymentModeDialog.show();
        }
    }

    /**
     * Only one failure dialog exists at a time. Gateway types 12, 14 and 15 get a different
     * message and a null add-card label. Yes retries the charge with is_for_retry set to true. No
     * opens the payment screen marked as coming from the invoice, and its return brings this
     * dialog back.
     */
    private void showPaymentFailedDialog(int errorCode) {
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
            return;
        }
        String title = activity.getResources().getString(R.string.text_payment_failed);
        String message;
        if (tripResponse.getTrip().getPaymentGatewayType() != 12 && tripResponse.getTrip().getPaymentGatewayType() != 14
                && tripResponse.getTrip().getPaymentGatewayType() != 15) {
            message = getResources().getString(R.string.msg_payment_failed);
        } else {
            message = activity.getResources().getString(R.string.msg_payment_failed_for_payu);
        }
        String payAgainText = activity.getResources().getString(R.string.text_pay_agin);
        String addCardText = tripResponse.getTrip().getPaymentGatewayType() == 12
                || tripResponse.getTrip().getPaymentGatewayType() == 14
                || tripResponse.getTrip().getPaymentGatewayType() == 15 ? null
                : activity.getResources().getString(R.string.text_add_new_card);
        paymentFailedDialog = new BigLabelDialog(activity, title, message, payAgainText, addCardText) {
            @Override
            public void onNoClicked() {
                TripFragment.this.paymentFailedDialog.dismiss();
                Intent intent = new Intent(TripFragment.this.activity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                TripFragment.this.paymentLauncher.launch(intent);
            }

            @Override
            public void onYesClicked() {
                TripFragment.this.paymentFailedDialog.dismiss();
                TripFragment.this.payPayment(true);
            }
        };
        paymentFailedDialog.show();
        // Error 435 leaves only the add-card button, which is restyled as the single full-width
        // action. The views can only be found after show(), which is why this runs last.
        if (errorCode == 435) {
            paymentFailedDialog.findViewById(R.id.btnYes).setVisibility(View.GONE);
            MyFontButton button = paymentFailedDialog.findViewById(R.id.btnNo);
            button.setVisibility(View.VISIBLE);
            button.setBackground(ResourcesCompat.getDrawable(activity.getResources(),
                    R.drawable.selector_rect_shape_blue, null));
            button.setTextColor(Color.WHITE);
            int buttonWidth = activity.getResources().getDimensionPixelSize(R.dimen.dialog_button_size);
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(buttonWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0,
                    activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin));
            button.setLayoutParams(params);
        }
    }

    /**
     * Typing a code applies it and leaves the dialog open until applyPromo succeeds and dismisses
     * it. Choosing a listed code closes the dialog first.
     */
    private void showPromoDialog(ArrayList<PromoCode> promoCodes) {
        if (!activity.isFinishing()) {
            if (promoDialog != null && promoDialog.isShowing()) {
                return;
            }
            promoDialog = new PromoCodeDialog(activity, promoCodes) {
                @Override
                public void onCloseClick() {
                    dismiss();
                }

                @Override
                public void onApplyPromo(String promoCode) {
                    TripFragment.this.applyPromo(promoCode);
                }

                @Override
                public void onPromoSelected(int position) {
                    dismiss();
                    TripFragment.this.applyPromo(promoCodes.get(position).getPromocode());
                }
            };
            promoDialog.show();
        }
    }

    /**
     * When the user confirms, the payment type change is sent to the server; its success removes
     * the promo when the city does not allow it for the new mode.
     */
    private void showPromoVoidDialog(int paymentMode) {
        new BigLabelDialog(activity,
                activity.getResources().getString(R.string.text_attention),
                activity.getResources().getString(R.string.msg_promo_void),
                activity.getResources().getString(R.string.text_continue_or_next),
                activity.getResources().getString(R.string.text_cancel)) {
            @Override
            public void onNoClicked() {
                dismiss();
            }

            @Override
            public void onYesClicked() {
                dismiss();
                TripFragment.this.changePaymentType(paymentMode);
            }
        }.show();
    }

    /**
     * An open waiting dialog only has its text replaced, so consecutive status changes reuse one
     * dialog instead of stacking new ones.
     */
    private void showWaitingDialog(String message) {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.setMessage(message);
        } else {
            waitingDialog = new NotificationDialog(activity, message) {
                @Override
                public void onCloseClicked() {
                    TripFragment.this.dismissWaitingDialog();
                }
            };
            if (!activity.isFinishing()) {
                waitingDialog.show();
            }
        }
    }

    /**
     * Asks for the extra value the gateway demanded and hands the filled map to
     * payWithRequiredParams.
     */
    private void showRequiredParamDialog(String requiredParam, String reference) {
        new VerifyPaymentDialog(requireContext(), requiredParam, reference) {
            @Override
            public void sendVerification(HashMap map) {
                dismiss();
                TripFragment.this.payWithRequiredParams(map);
            }
        }.show();
    }

    /**
     * Reports a completed external payment so the server can settle the trip. For gateway type 14,
     * the order id, the payer id and the fixed last_four value are added. The Stripe path calls
     * this with nulls and 0, so only the base fields are sent. Success closes the trip, and a
     * refusal shows its error code.
     */
    private void payStripeIntentPayment(String paymentIntentId, String cardId, int paymentGatewayType) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            if (paymentGatewayType == 14) {
                jsonObject.put("payment_gateway_type", paymentGatewayType);
                jsonObject.put("payment_intent_id", paymentIntentId);
                jsonObject.put("card_id", cardId);
                jsonObject.put("last_four", "paypal");
            }
            ApiHelper.getClient().create(ApiService.class)
                    .payStripeIntentPayment(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (activity.parseContent.isResponseValid(response)) {
                        IsSuccessResponse successResponse = (IsSuccessResponse) response.body();
                        Objects.requireNonNull(successResponse);
                        if (successResponse.isSuccess()) {
                            activity.hideWaitingForProviderDialog();
                            dismissWaitingDialog();
                            closeTrip();
                        } else {
                            UiUtils.showErrorCode(((IsSuccessResponse) response.body()).getErrorCode(), activity);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Sends the new payment type (0 card, 1 cash). A success shows the new mode and removes the
     * promo when the city's promo rules do not allow it for that mode. A rejection shows the other,
     * earlier mode again.
     */
    private void changePaymentType(int paymentType) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("payment_type", paymentType);
            ApiHelper.getClient().create(ApiService.class)
                    .changePaymentType(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        IsSuccessResponse successResponse = (IsSuccessResponse) response.body();
                        Objects.requireNonNull(successResponse);
                        if (!successResponse.isSuccess()) {
                            // paymentType == 1 is true only when cash was requested, so a refused
                            // cash request switches the view and the shared mode back to card, and
                            // a refused card request switches them back to cash.
                            updatePaymentModeView(paymentType == 1);
                            UiUtils.showErrorCode(((IsSuccessResponse) response.body()).getErrorCode(), activity);
                        } else {
                            UiUtils.showMessageCode(((IsSuccessResponse) response.body()).getMessage(), activity);
                            updatePaymentModeView(paymentType == 0);
                            // The promo rules here come from the preferences, while
                            // showPaymentModeDialog checks the city detail from the last status
                            // response.
                            if (activity.preferenceHelper.getPromoApplyForCard() == 0 && paymentType == 0) {
                                removePromo();
                            } else if (activity.preferenceHelper.getPromoApplyForCash() == 0 && paymentType == 1) {
                                removePromo();
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(logTag, e);
        }
    }

    /**
     * Plays the slide animation on whichever panel is visible, checking cash first, then hides
     * both panels 300 ms later.
     */
    private void slidePaymentLayouts() {
        if (cashLayout.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cashLayout.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.flot_slide_in_top);
            cardPaymentLayout.startAnimation(animation);
        }
        new Handler().postDelayed(() -> hidePaymentLayouts(), 300L);
    }

    /**
     * Moves the marker from its current position to the target in 3 s at constant speed. A null
     * marker, for example when the car icon has not loaded yet, makes this do nothing.
     */
    private void animateMarker(Marker marker, LatLng target, LatLngInterpolator interpolator) {
        if (marker != null) {
            LatLng start = marker.getPosition();
            LatLng end = new LatLng(target.latitude, target.longitude);
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(3000L);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> animateMarkerStep(interpolator, start, end, marker, animation));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            animator.start();
        }
    }

    /**
     * On success the promo is marked as used on the shared trip, and its id is stored on the trip
     * response, where removePromo reads it.
     */
    private void applyPromo(String promoCode) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("promocode", promoCode);
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            ApiHelper.getClient().create(ApiService.class)
                    .applyPromoCode(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        PromoResponse promoResponse = (PromoResponse) response.body();
                        Objects.requireNonNull(promoResponse);
                        if (promoResponse.isSuccess()) {
                            CurrentTrip.getInstance().setIsPromoUsed(1);
                            if (promoDialog != null && promoDialog.isShowing()) {
                                promoDialog.dismiss();
                            }
                            UiUtils.showMessageCode(((PromoResponse) response.body()).getMessage(), activity);
                            updatePromoView(true);
                            tripResponse.getTrip().setPromoId(((PromoResponse) response.body()).getPromoId());
                        } else {
                            UiUtils.showErrorCode(((PromoResponse) response.body()).getErrorCode(), activity);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);
        }
    }

    /**
     * A value of 1 hides the waiting-for-provider dialog, 2 shows it, and any other value leaves
     * it as it is.
     */
    private void handleProviderAccepted(int isProviderAccepted) {
        if (isProviderAccepted != 1) {
            if (isProviderAccepted == 2) {
                activity.showWaitingForProviderDialog(this, false);
            }
        } else {
            activity.hideWaitingForProviderDialog();
        }
    }

    /**
     * Does nothing when no promo id is stored. On success it clears the used flag and turns the
     * promo text back into the offer.
     */
    private void removePromo() {
        if (!TextUtils.isEmpty(tripResponse.getTrip().getPromoId())) {
            UiUtils.showProgressDialog(activity);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("promo_id", tripResponse.getTrip().getPromoId());
                jsonObject.put("user_id", activity.preferenceHelper.getUserId());
                jsonObject.put("token", activity.preferenceHelper.getSessionToken());
                jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
                ApiHelper.getClient().create(ApiService.class)
                        .removePromoCode(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        UiUtils.dismissProgressDialog();
                        if (ParseContent.getInstance().isResponseValid(response)) {
                            IsSuccessResponse successResponse = (IsSuccessResponse) response.body();
                            Objects.requireNonNull(successResponse);
                            if (successResponse.isSuccess()) {
                                UiUtils.showMessageCode(((IsSuccessResponse) response.body()).getMessage(), activity);
                                activity.currentTrip.setIsPromoUsed(0);
                                updatePromoView(false);
                            } else {
                                UiUtils.showErrorCode(((IsSuccessResponse) response.body()).getErrorCode(), activity);
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                LogUtils.logError("tripFragment", e);
            }
        }
    }

    /**
     * Adjusts the gateway list the server sent. Without card payments, the list becomes a single
     * cash entry with id 1 and the mode button stops responding. Without cash, the list is left as
     * sent and the button also stops responding. With both modes, a cash entry is appended.
     * Example: the server sends two gateways and both modes are allowed, so the spinner shows
     * three entries. The mode view then follows the trip's current mode.
     */
    private void setupPaymentGateways(ArrayList list) {
        if (activity.preferenceHelper.getPaymentCardAvailable() == 0) {
            cardPaymentLayout.setVisibility(View.GONE);
            paymentModeButton.setClickable(false);
            list.clear();
            PaymentGateway gateway = new PaymentGateway();
            gateway.setId(1);
            gateway.setName(activity.getResources().getString(R.string.text_cash));
            list.add(gateway);
        } else if (activity.preferenceHelper.getPaymentCashAvailable() == 0) {
            cashLayout.setVisibility(View.GONE);
            paymentModeButton.setClickable(false);
        } else {
            PaymentGateway gateway = new PaymentGateway();
            gateway.setId(1);
            gateway.setName(activity.getResources().getString(R.string.text_cash));
            list.add(gateway);
        }
        updatePaymentModeView(activity.currentTrip.getPaymentMode() == 0);
    }

    /**
     * Adds the identity fields, type 10 and gateway 11 to the user's answers and retries the
     * charge. A reply that names another required parameter opens the prompt again, so the
     * exchange repeats until the server stops asking. An error shows its text (error first, then
     * error message, then the code) and then the failure dialog.
     */
    private void payWithRequiredParams(HashMap map) {
        map.put("user_id", activity.preferenceHelper.getUserId());
        map.put("token", activity.preferenceHelper.getSessionToken());
        map.put("type", 10);
        map.put("payment_gateway_type", 11);
        map.put("trip_id", activity.preferenceHelper.getTripId());
        UiUtils.showProgressDialog(activity);
        ApiHelper.getClient().create(ApiService.class).payWithRequiredParams(map).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LogUtils.logThrowable("PaymentFragment", t);
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                UiUtils.dismissProgressDialog();
                if (ParseContent.getInstance().isResponseValid(response)) {
                    CardsResponse cardsResponse = (CardsResponse) response.body();
                    Objects.requireNonNull(cardsResponse);
                    if (cardsResponse.isSuccess()) {
                        activity.hideWaitingForProviderDialog();
                        dismissWaitingDialog();
                        closeTrip();
                    } else if (TextUtils.isEmpty(((CardsResponse) response.body()).getRequiredParam())) {
                        if (!TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
                            UiUtils.showToast(((CardsResponse) response.body()).getError(), activity);
                        } else if (!TextUtils.isEmpty(((CardsResponse) response.body()).getErrorMessage())) {
                            UiUtils.showToast(((CardsResponse) response.body()).getErrorMessage(), activity);
                        } else {
                            UiUtils.showErrorCode(((CardsResponse) response.body()).getErrorCode(), activity);
                        }
                        showPaymentFailedDialog(0);
                    } else {
                        showRequiredParamDialog(((CardsResponse) response.body()).getRequiredParam(),
                                ((CardsResponse) response.body()).getReference());
                    }
                }
            }
        });
    }

    /**
     * The work outside the one-time checks runs on every refresh. For status 4, the wait timer
     * starts when waiting has a price, the timer is not already running and the fare is not fixed.
     * For status 6, the totals are refreshed and the trip timer started. Example: the first
     * response at status 4 has already set tripStatus to 4 in getTripStatus, so arrivedState runs
     * here once.
     */
    private void updateTripStatus(int status) {
        if (status == 1) {
            tripStatus = 2;
        } else if (status == 2) {
            if (tripStatus == status) {
                startedState();
            }
        } else if (status == 4) {
            if (tripStatus == status) {
                arrivedState();
            }
            if (activity.currentTrip.getPriceForWaitingTime() > 0.0 && !waitTimerRunning
                    && !tripResponse.getTrip().isFixedFare()) {
                startWaitTimer(activity.currentTrip.getTotalWaitTime());
            }
        } else if (status == 6) {
            if (tripStatus == status) {
                tripStartedState();
            }
            setTotalTime(CurrentTrip.getInstance().getTotalTime());
            setTotalDistance(CurrentTrip.getInstance().getTotalDistance());
            startTripTimer(CurrentTrip.getInstance().getTotalTime());
            dismissCancelReasonDialog();
        } else if (status == 9) {
            tripEndState();
        }
    }

    /**
     * Tints the pin bitmap with the destination colour and centres it on the point.
     */
    private void addDestinationMarker(LatLng latLng) {
        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(activity.tintBitmap(
                UiUtils.drawableResToBitmap(activity, R.drawable.destination_pin),
                activity.getResources().getColor(R.color.color_destination_pin)));
        destinationMarker = googleMap.addMarker(new MarkerOptions().position(latLng).icon(icon).anchor(0.5F, 0.5F));
    }

    /**
     * ETA is shared only once the trip has started (status 6) and has a destination. The button
     * stays disabled while the request runs, and its answer re-enables it.
     */
    private void shareEta() {
        etaShareEnabled = false;
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            if (destinationLatLng != null) {
                getEta(pickupLatLng, destinationLatLng);
            } else {
                etaShareEnabled = true;
                UiUtils.showToast(activity.getResources().getString(R.string.msg_with_out_destination_eta_not_share), activity);
            }
        } else {
            etaShareEnabled = true;
            UiUtils.showToast(activity.getResources().getString(R.string.msg_share_et_after_trip_start), activity);
        }
    }

    /**
     * Frames every point within the map padding. Null or empty input is ignored, because a bounds
     * builder with no points cannot build. newLatLngBounds with padding also needs the map view to
     * be laid out, which is why updateMarkers wraps its call in a try.
     */
    private void fitBounds(boolean animate, ArrayList<LatLng> points) {
        if (points != null && !points.isEmpty()) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int size = points.size();
            for (int i = 0; i < size; i++) {
                builder.include(points.get(i));
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(),
                    activity.getResources().getDimensionPixelOffset(R.dimen.map_padding));
            if (animate) {
                googleMap.animateCamera(cameraUpdate);
            } else {
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }

    /**
     * Setting the field to null lets showConfirmationCodeDialog create a fresh dialog next time.
     */
    private void dismissConfirmationDialog() {
        if (confirmationDialog != null && !activity.isFinishing()) {
            confirmationDialog.dismiss();
            confirmationDialog = null;
        }
    }

    /**
     * Does nothing until the map exists. It rebuilds routePoints from the provider position when
     * known, then adds the destination at status 4 or 6 and the pickup at any other status.
     * Example: status 2 gives [provider, pickup], and status 6 with a destination gives [provider,
     * destination]. The call that first adds the pickup marker frames all the points without
     * animation, and later calls leave the camera to updateCameraForProvider.
     */
    private void updateMarkers(LatLng provider, LatLng pickup, LatLng destination) {
        if (googleMap != null) {
            routePoints.clear();
            if (provider != null) {
                if (providerMarker == null) {
                    // The provider marker uses the car image that Glide loaded into
                    // driverCarImage. Until that drawable exists no marker is created, and the
                    // animation below is skipped.
                    if (driverCarImage != null && driverCarImage.getDrawable() != null) {
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                                UiUtils.drawableToBitmap(driverCarImage.getDrawable()));
                        providerMarker = googleMap.addMarker(new MarkerOptions().position(provider).icon(icon));
                        if (providerMarker != null) {
                            providerMarker.setAnchor(0.5F, 0.5F);
                        }
                    }
                }
                animateMarker(providerMarker, provider, new LatLngInterpolator.LinearLatLngInterpolator());
                if (providerMarker != null) {
                    // Read right after the animation starts, the marker is still at or near its
                    // previous position, so this is the heading from the old fix to the new one.
                    float bearing = getBearing(providerMarker.getPosition(), provider);
                    if (!Float.isNaN(bearing)) {
                        rotateCamera(provider, bearing);
                    }
                }
                routePoints.add(provider);
            }
            boolean isSourceMarkerAdded;
            if (sourceMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(activity.tintBitmap(
                        UiUtils.drawableResToBitmap(activity, R.drawable.user_pin),
                        activity.getResources().getColor(R.color.color_source_pin)));
                sourceMarker = googleMap.addMarker(new MarkerOptions().position(pickup).icon(icon).anchor(0.5F, 0.5F));
                isSourceMarkerAdded = true;
            } else {
                isSourceMarkerAdded = false;
            }
            if (destination != null) {
                if (destinationMarker == null) {
                    addDestinationMarker(destination);
                } else {
                    destinationMarker.setPosition(destination);
                }
            }
            if (activity.currentTrip.getIsProviderStatus() != 4 && activity.currentTrip.getIsProviderStatus() != 6) {
                routePoints.add(pickup);
            } else if (destination != null) {
                routePoints.add(destination);
            }
            if (isSourceMarkerAdded) {
                try {
                    fitBounds(false, routePoints);
                } catch (Exception e) {
                    LogUtils.logError("tripFragment", e);
                }
            } else {
                updateCameraForProvider();
            }
        }
    }

    private void dismissCancelReasonDialog() {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            cancelReasonDialog.dismiss();
            cancelReasonDialog = null;
        }
    }

    private void setTotalDistance(double distance) {
        totalDistanceLabel.setText(activity.getResources().getString(R.string.text_total_distance));
        totalDistanceText.setText(String.format("%s %s", activity.parseContent.decimalFormat.format(distance), distanceUnit));
    }

    /**
     * Closing the waiting dialog, either from code or through its close button, also stops the
     * start sound that came with it.
     */
    private void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            waitingDialog = null;
            stopStartSound();
        }
    }

    /**
     * The minutes are also stored as the view tag, so the trip timer can compare with what is
     * shown without parsing the text.
     */
    private void setTotalTime(int minutes) {
        totalTimeLabel.setText(getString(R.string.text_total_time));
        totalTimeText.setTag(minutes);
        totalTimeText.setText(String.format("%s %s", activity.parseContent.integerFormat.format(minutes),
                activity.getResources().getString(R.string.text_unit_mins)));
    }

    /**
     * Charges the trip through the payments server. An unpaid success with no error takes the
     * first matching route: an HTML form or an authorization URL opens the web payment screen,
     * gateway 14 starts PayPal checkout for the trip total, a missing payment method shows the
     * failure dialog, and a payment method with a client secret goes to Stripe confirmation. A
     * refused request shows the failure dialog or asks for a required parameter.
     */
    private void payPayment(boolean isForRetry) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("is_trip", true);
            jsonObject.put("is_for_retry", isForRetry);
            ApiHelper.getClient(ServerConfig.PAYMENTS_URL).create(ApiService.class)
                    .payPayment(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    UiUtils.dismissProgressDialog();
                    LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (activity.parseContent.isResponseValid(response)) {
                        if (response.body() != null && ((CardsResponse) response.body()).isSuccess()) {
                            // A payment status of 1 is treated as paid and closes the trip.
                            if (((CardsResponse) response.body()).getPaymentStatus() == 1) {
                                activity.hideWaitingForProviderDialog();
                                dismissWaitingDialog();
                                closeTrip();
                            } else {
                                if (TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
                                    if (!TextUtils.isEmpty(((CardsResponse) response.body()).getHtmlForm())) {
                                        UiUtils.dismissProgressDialog();
                                        Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                        intent.putExtra("payu_html", ((CardsResponse) response.body()).getHtmlForm());
                                        payStackLauncher.launch(intent);
                                    } else if (!TextUtils.isEmpty(((CardsResponse) response.body()).getAuthorizationUrl())) {
                                        UiUtils.dismissProgressDialog();
                                        Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                        intent.putExtra("authorization_url",
                                                ((CardsResponse) response.body()).getAuthorizationUrl());
                                        payStackLauncher.launch(intent);
                                    } else if (((CardsResponse) response.body()).getPaymentGatewayType() == 14) {
                                        UiUtils.dismissProgressDialog();
                                        PaypalHelper paypalHelper = PaypalHelper.create(activity.getApplication(), activity,
                                                CurrencyCode.valueOf(activity.currentTrip.getCurrencyCode()));
                                        paypalHelper.initialize();
                                        paypalHelper.setApprovalListener(new PaypalHelper.PaypalListener() {
                                            @Override
                                            public void onApprove(ApprovalData data) {
                                                // Approval carries the order id and the payer id,
                                                // which are reported to the server as the intent and
                                                // the card. A cancelled checkout reopens the failure
                                                // dialog with this response's error code.
                                                if (data != null && data.getPayer() != null) {
                                                    payStripeIntentPayment(data.getOrderId(), data.getPayer().getUserId(),
                                                            ((CardsResponse) response.body()).getPaymentGatewayType());
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                showPaymentFailedDialog(((CardsResponse) response.body()).getErrorCode());
                                            }
                                        });
                                        paypalHelper.startPayment(String.valueOf(tripResponse.getTrip().getTotal()));
                                    } else if (TextUtils.isEmpty(((CardsResponse) response.body()).getPaymentMethod())) {
                                        UiUtils.dismissProgressDialog();
                                        showPaymentFailedDialog(0);
                                    } else if (BaseActivity.stripe != null) {
                                        ConfirmPaymentIntentParams params = ConfirmPaymentIntentParams
                                                .createWithPaymentMethodId(((CardsResponse) response.body()).getPaymentMethod(),
                                                        ((CardsResponse) response.body()).getClientSecret());
                                        // The progress dialog stays up. Stripe reports back
                                        // through onActivityResult, which either dismisses it or
                                        // continues to payStripeIntentPayment.
                                        BaseActivity.stripe.confirmPayment(TripFragment.this, params);
                                    } else {
                                        UiUtils.showToast(getString(R.string.msg_stripe_not_added), requireContext());
                                    }
                                } else {
                                    UiUtils.dismissProgressDialog();
                                    showPaymentFailedDialog(((CardsResponse) response.body()).getErrorCode());
                                }
                                // A message equal to "109" ends the flow as finished whichever
                                // route above ran. Any failure dialog is closed and the trip
                                // closes.
                                if (((CardsResponse) response.body()).getMessage() != null
                                        && ((CardsResponse) response.body()).getMessage().equals("109")) {
                                    if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
                                        paymentFailedDialog.dismiss();
                                    }
                                    UiUtils.dismissProgressDialog();
                                    UiUtils.showMessageCode(((CardsResponse) response.body()).getMessage(), activity);
                                    activity.hideWaitingForProviderDialog();
                                    dismissWaitingDialog();
                                    closeTrip();
                                }
                            }
                        } else {
                            UiUtils.dismissProgressDialog();
                            if (TextUtils.isEmpty(((CardsResponse) response.body()).getRequiredParam())) {
                                UiUtils.dismissProgressDialog();
                                showPaymentFailedDialog(((CardsResponse) response.body()).getErrorCode());
                            } else {
                                showRequiredParamDialog(((CardsResponse) response.body()).getRequiredParam(),
                                        ((CardsResponse) response.body()).getReference());
                            }
                        }
                        // Any error text is also shown as a toast, on both the success and the
                        // refusal paths.
                        if (!TextUtils.isEmpty(((CardsResponse) response.body()).getError())) {
                            UiUtils.showToast(((CardsResponse) response.body()).getError(), activity);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Turns off zoom controls and the compass. The top and bottom padding insets the area that
     * fitBounds and the camera moves frame.
     */
    private void setupMap() {
        googleMap.setMapType(3);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.setPadding(0, activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_top), 0,
                activity.getResources().getDimensionPixelOffset(R.dimen.map_trip_padding_bottom));
    }

    /**
     * Points are recorded only while the status is 6. Each draw adds a new polyline holding the
     * whole accumulated path. Drawing waits until the fragment is at least started, but points
     * keep accumulating meanwhile.
     */
    private void addTripPathPoint(LatLng point) {
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            tripPathOptions.add(point);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                googleMap.addPolyline(tripPathOptions);
            }
        }
    }

    private void registerLocationListener() {
        activity.setLocationListener(this);
    }

    /**
     * Follows the same rules as addTripPathPoint for a batch of points. An empty batch draws
     * nothing.
     */
    private void addTripPathPoints(ArrayList points) {
        if (activity.currentTrip.getIsProviderStatus() == 6) {
            tripPathOptions.addAll(points);
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED) && !points.isEmpty()) {
                googleMap.addPolyline(tripPathOptions);
            }
        }
    }

    /**
     * Opens the system share chooser with plain text and re-enables ETA sharing at once, because
     * the chooser's outcome is not reported back.
     */
    private void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent,
                activity.getResources().getString(R.string.text_wait_share_eta)));
        etaShareEnabled = true;
    }

    /**
     * Draws only when the Directions status is "OK". Every step's encoded polyline across all
     * routes and legs is decoded and joined into one line, and if decoding fails partway, the
     * points gathered so far are still drawn. The previous route line is removed first, so only
     * one planned route shows.
     */
    private void drawRoute(GoogleDirectionResponse directionResponse) {
        if (directionResponse.getStatus().equals("OK")) {
            PolylineOptions polylineOptions = new PolylineOptions();
            try {
                for (RoutesItem route : directionResponse.getRoutes()) {
                    Iterator<LegsItem> iterator = route.getLegs().iterator();
                    while (iterator.hasNext()) {
                        for (StepsItem step : iterator.next().getSteps()) {
                            polylineOptions.addAll(PolyUtil.decode(step.getPolyline().getPoints()));
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logError(logTag, e);
            }
            polylineOptions.width(15.0F);
            polylineOptions.color(ResourcesCompat.getColor(activity.getResources(), R.color.color_app_blue_path, null));
            if (routePolyline != null) {
                routePolyline.remove();
            }
            routePolyline = googleMap.addPolyline(polylineOptions);
        }
    }

    /**
     * Shows the trip's confirmation code in a dialog. Only one such dialog exists at a time, and
     * none opens while the activity is finishing.
     */
    private void showConfirmationCodeDialog() {
        if (confirmationDialog != null && confirmationDialog.isShowing()) {
            return;
        }
        if (!activity.isFinishing()) {
            String message = String.format(getString(R.string.msg_your_confirmation_code_is),
                    "" + tripResponse.getTrip().getConfirmationCode());
            confirmationDialog = new NotificationDialog(activity, message) {
                @Override
                public void onCloseClicked() {
                    TripFragment.this.dismissConfirmationDialog();
                }
            };
            confirmationDialog.show();
        }
    }

    /**
     * Uses Location.bearingTo, which gives degrees east of true north from start to end. If either
     * point is missing, the result is 0 and the camera faces north.
     */
    private float getBearing(LatLng start, LatLng end) {
        float bearing;
        if (start != null && end != null) {
            Location startLocation = new Location("start");
            startLocation.setLatitude(start.latitude);
            startLocation.setLongitude(start.longitude);
            Location endLocation = new Location("end");
            endLocation.setLatitude(end.latitude);
            endLocation.setLongitude(end.longitude);
            bearing = startLocation.bearingTo(endLocation);
        } else {
            bearing = 0.0F;
        }
        return bearing;
    }

    /**
     * Starts at most once until stopTripTimer, and only while the fragment is attached. The first
     * tick comes after 1 s, then one every 60 s. The count replaces the shown value only when it
     * is larger, so a higher value from a socket update is never set back. Example: starting at 12
     * with 12 shown, the tick at 1 s leaves 12 and counts to 13, and the tick at 61 s shows 13.
     */
    private void startTripTimer(int startMinutes) {
        if (isAdded() && !tripTimerRunning) {
            tripTimerRunning = true;
            refreshTimer = new Timer();
            // Counts elapsed trip minutes and refreshes the time label every minute
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                int minutes = startMinutes;

                private void tick() {
                    if (TripFragment.this.totalTimeText.getTag() != null) {
                        int shownMinutes = (Integer) TripFragment.this.totalTimeText.getTag();
                        if (shownMinutes < minutes) {
                            TripFragment.this.setTotalTime(minutes);
                        }
                    }
                    minutes++;
                }

                @Override
                public void run() {
                    // TimerTask runs on the timer's background thread, so the view change is
                    // posted to the UI thread.
                    TripFragment.this.activity.runOnUiThread(() -> tick());
                }
            }, 1000L, 60000L);
        }
    }

    /**
     * Loads the cancellation reasons in the user's language and opens the reason dialog on
     * success. The user id is sent under the provider_id key, with user type 1.
     */
    private void getCancellationReasons() {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("provider_id", activity.preferenceHelper.getUserId());
            jsonObject.put("user_type", 1);
            jsonObject.put("lang", activity.preferenceHelper.getLanguageCode());
            ApiHelper.getClient().create(ApiService.class)
                    .getCancellationReasons(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(logTag, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(activity, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (activity.parseContent.isResponseValid(response)) {
                        CancellationReasonResponse reasonResponse = (CancellationReasonResponse) response.body();
                        Objects.requireNonNull(reasonResponse);
                        if (reasonResponse.isSuccess()) {
                            showCancelReasonDialog(((CancellationReasonResponse) response.body()).getReasons());
                        } else {
                            UiUtils.showErrorCode(((CancellationReasonResponse) response.body()).getErrorCode(), activity);
                        }
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.logError(logTag, e);
        }
    }

    /**
     * Counts up by one second per tick from startSeconds, for up to 24 hours. Negative values
     * count toward zero and are shown as positive seconds. Once the count passes zero, the label
     * changes from the start-after text to the wait-time text. Example: starting at -2, the
     * display shows 1s, then 0s, then 1s under the new label.
     */
    private void startWaitTimer(int startSeconds) {
        if (!waitTimerRunning) {
            updateWaitTimeView(true);
            waitTimerRunning = true;
            waitCountdown = new CountDownTimer(86400000L, 1000L) {
                long seconds = startSeconds;

                @Override
                public void onFinish() {
                    TripFragment.this.waitTimerRunning = false;
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if ((seconds += 1L) > 0L && TextUtils.equals(TripFragment.this.waitTimeLabel.getText().toString(),
                            TripFragment.this.activity.getResources().getString(R.string.text_wait_time_start_after))) {
                        TripFragment.this.waitTimeLabel.setText(
                                TripFragment.this.activity.getResources().getString(R.string.text_wait_time));
                    }
                    if (seconds < 0L) {
                        TripFragment.this.waitTimeValue.setText(String.format("%ss", seconds * -1L));
                    } else {
                        TripFragment.this.waitTimeValue.setText(String.format("%ss", seconds));
                    }
                }
            }.start();
        }
    }

    /**
     * Queries the Distance Matrix from pickup to destination. The result only has to parse. The
     * shared text holds the provider's name, the car number and a tracking link built from the
     * user and trip ids.
     */
    private void getEta(LatLng origin, LatLng destination) {
        UiUtils.showProgressDialog(activity);
        String origins = origin.latitude + "," + origin.longitude;
        String destinations = destination.latitude + "," + destination.longitude;
        HashMap<String, String> map = new HashMap<>();
        map.put("origins", origins);
        map.put("destinations", destinations);
        map.put("key", activity.preferenceHelper.getGoogleServerKey());
        ApiHelper.getClient(MapsApi.BASE_URL).create(ApiService.class)
                .getDistanceMatrix(map).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LogUtils.logThrowable("MapFragment", t);
                etaShareEnabled = true;
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                UiUtils.dismissProgressDialog();
                etaShareEnabled = true;
                if (ParseContent.getInstance().isResponseValid(response)
                        && activity.parseContent.parseDistanceMatrix(response) != null) {
                    String text = activity.getResources().getString(R.string.text_i_will_reach) + " \n"
                            + activity.getResources().getString(R.string.text_cab_manager_name) + " "
                            + activity.currentTrip.getProviderFirstName() + " "
                            + activity.currentTrip.getProviderLastName() + " \n"
                            + activity.getResources().getString(R.string.text_car_number) + " "
                            + activity.currentTrip.getProviderCarNumber() + " \n"
                            + activity.getResources().getString(R.string.text_Location) + " "
                            + activity.preferenceHelper.getTrackingBaseUrl() + "track-trip?user_id="
                            + activity.preferenceHelper.getUserId() + "&trip_id="
                            + activity.preferenceHelper.getTripId() + " ";
                    shareText(text);
                }
            }
        });
    }

    /**
     * Loads the trip's stored paths. With a known destination, an empty stored route triggers a
     * Directions request, which saves the route back. Otherwise the stored JSON is drawn. The
     * recorded locations seed tripPathOptions only while it is empty, so repeated calls do not
     * duplicate points, and each entry is read as [latitude, longitude]. The provider's latest
     * position is then appended, which draws the path at status 6.
     */
    private void fetchRoutePath() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            ApiHelper.getClient().create(ApiService.class)
                    .getTripPath(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        TripPathResponse pathResponse = (TripPathResponse) response.body();
                        Objects.requireNonNull(pathResponse);
                        if (pathResponse.isSuccess()) {
                            String googlePickUpLocationToDestinationLocation = ((TripPathResponse) response.body())
                                    .getTriplocation().getGooglePickUpLocationToDestinationLocation();
                            if (destinationLatLng != null) {
                                if (TextUtils.isEmpty(googlePickUpLocationToDestinationLocation)) {
                                    getGoogleDirection(pickupLatLng, destinationLatLng,
                                            activity.preferenceHelper.getIsPathDraw());
                                } else {
                                    try {
                                        GoogleDirectionResponse directionResponse = ApiHelper.getGson()
                                                .fromJson(googlePickUpLocationToDestinationLocation,
                                                        GoogleDirectionResponse.class);
                                        drawRoute(directionResponse);
                                    } catch (Exception e) {
                                        LogUtils.logInfo(logTag, e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }
                            List<List<Double>> startTripToEndTripLocations = ((TripPathResponse) response.body())
                                    .getTriplocation().getStartTripToEndTripLocations();
                            int size = startTripToEndTripLocations.size();
                            if (tripPathOptions != null && tripPathOptions.getPoints().isEmpty()) {
                                for (int i = 0; i < size; i++) {
                                    List<Double> location = startTripToEndTripLocations.get(i);
                                    LatLng point = new LatLng(location.get(0), location.get(1));
                                    tripPathOptions.add(point);
                                    Log.e("TAG_Location_services", "getGoogleMapPath " + location);
                                }
                                if (providerLatLng != null) {
                                    addTripPathPoint(providerLatLng);
                                }
                            }
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MainDrawerActivity", e);
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, which is why startTripTimer creates a new one
     * each time.
     */
    private void stopTripTimer() {
        if (tripTimerRunning) {
            tripTimerRunning = false;
            refreshTimer.cancel();
        }
    }

    /**
     * Needs the city from the last status response. Without it, a toast asks the user to pick a
     * type and nothing is sent. An empty code list opens no dialog, and the progress dialog is
     * dismissed after any response.
     */
    private void getPromoCodes(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (cityDetail == null) {
                UiUtils.showToast(activity.getResources().getString(R.string.msg_plz_select_type), activity);
                return;
            }
            jsonObject.put("city_id", cityDetail.getId());
            jsonObject.put("country_id", cityDetail.getCountryid());
            UiUtils.showProgressDialog(activity);
            ApiHelper.getClient().create(ApiService.class)
                    .getPromoCodeList(token, ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (((PromoListResponse) response.body()).isSuccess()) {
                            if (!((PromoListResponse) response.body()).getPromoCodes().isEmpty()) {
                                showPromoDialog(((PromoListResponse) response.body()).getPromoCodes());
                            }
                        } else {
                            UiUtils.showErrorCode(((PromoListResponse) response.body()).getErrorCode(), activity);
                        }
                    }
                    UiUtils.dismissProgressDialog();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the trip number row. The elapsed count is discarded, and the next start takes its
     * value from the trip's total wait time.
     */
    private void stopWaitTimer() {
        if (waitTimerRunning) {
            updateWaitTimeView(false);
            waitTimerRunning = false;
            waitCountdown.cancel();
        }
    }

    /**
     * Fills the driver card from the shared trip once the parser accepts the response. The car row
     * is hidden only when both brand and model are null, and the colour and plate rows are hidden
     * when their values are null. The provider's location, when present, becomes providerLatLng,
     * and the markers are refreshed.
     */
    private void getProviderDetail(String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("provider_id", CurrentTrip.getInstance().getProviderId());
            ApiHelper.getClient().create(ApiService.class)
                    .getProviderDetail(token, ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(MainDrawerActivity.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        ProviderDetailResponse detailResponse = (ProviderDetailResponse) response.body();
                        Objects.requireNonNull(detailResponse);
                        if (activity.parseContent.parseProviderDetail(detailResponse)) {
                            driverNameText.setText(String.format("%s %s", activity.currentTrip.getProviderFirstName(),
                                    activity.currentTrip.getProviderLastName()));
                            GlideHelper.getGlideRequests(activity).load(activity.currentTrip.getProviderProfileImage()).override(200, 200)
                                    .placeholder(R.drawable.ellipse).error(R.drawable.ellipse).dontAnimate()
                                    .into(driverPhoto);
                            carNameText.setText(String.format("%s %s", activity.currentTrip.getProviderCarBrand(),
                                    activity.currentTrip.getProviderCarModel()));
                            if (activity.currentTrip.getProviderCarBrand() == null
                                    && activity.currentTrip.getProviderCarModel() == null) {
                                carLayout.setVisibility(View.GONE);
                                divider1.setVisibility(View.GONE);
                            }
                            if (activity.currentTrip.getProviderCarColor() == null) {
                                carColorLayout.setVisibility(View.GONE);
                                divider2.setVisibility(View.GONE);
                            }
                            if (activity.currentTrip.getProviderCarNumber() == null) {
                                carPlateLayout.setVisibility(View.GONE);
                            }
                            carColorText.setText(activity.currentTrip.getProviderCarColor());
                            carPlateText.setText(activity.currentTrip.getProviderCarNumber());
                            fareText.setText(currencyFormat.format(tripResponse.getTrip().getFixedPrice()));
                            if (tripResponse.getTrip().getTollAmount() > 0.0) {
                                tollLayout.setVisibility(View.VISIBLE);
                                tollAmountText.setText(currencyFormat.format(tripResponse.getTrip().getTollAmount()));
                            } else {
                                tollLayout.setVisibility(View.GONE);
                            }
                            ratingText.setText(activity.currentTrip.getRating());
                            List<Double> providerLocation = ((ProviderDetailResponse) response.body()).getProvider()
                                    .getProviderLocation();
                            if (providerLocation != null && !providerLocation.isEmpty()) {
                                providerLatLng = new LatLng(providerLocation.get(0),
                                        providerLocation.get(1));
                            }
                            updateMarkers(providerLatLng, pickupLatLng, destinationLatLng);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("tripFragment", e);
        }
    }

    private TextView ratingText;

    /**
     * A fixed-rate trip's destination cannot be tapped to change it. onViewCreated starts with
     * true, so the tap stays off until the first status response.
     */
    private void setFixedRate(boolean isFixedRate) {
        destinationAddressText.setClickable(!isFixedRate);
    }

    /**
     * Reloads the whole trip from the server and brings the screen up to date with it. Every trip
     * broadcast, every socket update flagged as a trip change, and every onStart calls this. A
     * trip the parser rejects takes the else branch at the end, which marks the trip cancelled and
     * closes it. A response arriving before the map is ready is applied again from onMapReady.
     */
    private synchronized void getTripStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            ApiHelper.getClient().create(ApiService.class)
                    .getTripStatus(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(MainDrawerActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        // Any start sound still playing is stopped before the new state may start
                        // another.
                        stopStartSound();
                        tripResponse = (TripResponse) response.body();
                        Objects.requireNonNull(tripResponse);
                        cityDetail = tripResponse.getCityDetail();
                        boolean isTripValid = activity.parseContent.applyTripResponse(tripResponse);
                        if (isTripValid && googleMap != null) {
                            currencyFormat = activity.currencyFormatter.getCurrencyFormat(activity.currentTrip.getCurrencyCode());
                            setFixedRate(activity.currentTrip.isFixedRate());
                            GlideHelper.getGlideRequests(activity.getApplicationContext()).load(activity.currentTrip.getDriverCarImage())
                                    .override(activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_width),
                                            activity.getResources().getDimensionPixelSize(R.dimen.vehicle_pin_height))
                                    .placeholder(R.drawable.driver_car).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(driverCarImage);
                            fareText.setText(currencyFormat.format(tripResponse.getTrip().getFixedPrice()));
                            if (tripResponse.getTrip().getTollAmount() > 0.0) {
                                tollLayout.setVisibility(View.VISIBLE);
                                tollAmountText.setText(currencyFormat.format(tripResponse.getTrip().getTollAmount()));
                            } else {
                                tollLayout.setVisibility(View.GONE);
                            }
                            pickupLatLng = new LatLng(activity.currentTrip.getSrcLatitude(),
                                    activity.currentTrip.getSrcLongitude());
                            // A destination is taken only when both coordinates are nonzero.
                            // Otherwise destinationLatLng keeps its previous value.
                            if (activity.currentTrip.getDestLatitude() != 0.0 && activity.currentTrip.getDestLongitude() != 0.0) {
                                destinationLatLng = new LatLng(activity.currentTrip.getDestLatitude(),
                                        activity.currentTrip.getDestLongitude());
                            }
                            // The trip number, the title and the provider details are loaded only
                            // while the driver name is still empty, so about once per view.
                            if (TextUtils.isEmpty(driverNameText.getText().toString())) {
                                tripNumberText.setText(activity.currentTrip.getTripNumber());
                                String title = activity.getResources().getString(R.string.text_trip_number)
                                        + activity.currentTrip.getTripNumber();
                                activity.toolbarTitle.setText(title);
                                try {
                                    String token = JwtTokenUtil.createToken();
                                    getProviderDetail(token);
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                            }
                            distanceUnit = UiUtils.getUnitString(activity, activity.currentTrip.getUnit());
                            if (!TextUtils.isEmpty(activity.currentTrip.getSrcAddress())) {
                                pickupAddressText.setText(UiUtils.trimmedAddress(activity.currentTrip.getSrcAddress()));
                            }
                            if (!TextUtils.isEmpty(activity.currentTrip.getDestAddress())) {
                                destinationAddressText.setText(UiUtils.trimmedAddress(activity.currentTrip.getDestAddress()));
                            }
                            updatePromoView(activity.currentTrip.getIsPromoUsed() == 1);
                            updateSplitPaymentView(activity.currentTrip.getTripType() == 7);
                            handleProviderAccepted(activity.currentTrip.getIsProviderAccepted());
                            // Runs only on the first valid response. tripStatus is seeded with the
                            // current status so that updateTripStatus fires that state once, and
                            // the gateway list is filled once.
                            if (tripStatus == -1 && activity.currentTrip.getIsProviderStatus() >= 1) {
                                tripStatus = activity.currentTrip.getIsProviderStatus();
                                paymentGateways.addAll(tripResponse.getPaymentGateway());
                                setupPaymentGateways(paymentGateways);
                                paymentAdapter.notifyDataSetChanged();
                                // A trip the user cancelled with a cancellation fee still owed is
                                // charged here, unless a failure dialog has already been created.
                                if (tripResponse.getTrip().getIsTripCancelledByUser() == 1
                                        && tripResponse.getTrip().getIsCancellationFee() == 1
                                        && activity.currentTrip.getIsTripCanceled() == 1 && paymentFailedDialog == null) {
                                    activity.setTripUpdateListener(null);
                                    payPayment(false);
                                }
                            }
                            updateTripStatus(activity.currentTrip.getIsProviderStatus());
                            if (tripResponse.getTrip().isRideShare()) {
                                splitPaymentText.setVisibility(View.GONE);
                                destinationAddressText.setOnClickListener(null);
                            }
                            // The stop rows are rebuilt from scratch on every response, and any
                            // stop turns off the destination tap.
                            if (!tripResponse.getTrip().getTripStopAddresses().isEmpty()) {
                                destinationAddressText.setOnClickListener(null);
                                tripStopsLayout.removeAllViews();
                                for (int i = 0; i < tripResponse.getTrip().getTripStopAddresses().size(); i++) {
                                    TripStopAddresses stopAddress = tripResponse.getTrip()
                                            .getTripStopAddresses().get(i);
                                    View stopView = LayoutInflater.from(activity)
                                            .inflate(R.layout.layout_trip_stop, tripStopsLayout, false);
                                    MyFontAutocompleteView stopText = stopView
                                            .findViewById(R.id.acStopLocation);
                                    stopText.setBackground(null);
                                    stopText.setText(UiUtils.trimmedAddress(stopAddress.getAddress()));
                                    stopText.setTextColor(activity.getResources().getColor(R.color.color_app_text));
                                    stopView.findViewById(R.id.ivClearStopTextMap).setVisibility(View.GONE);
                                    // No input type and the disabled state make each stop row
                                    // read-only. The view is only reused here for its look.
                                    stopText.setInputType(InputType.TYPE_NULL);
                                    stopText.setEnabled(false);
                                    stopText.setPadding(0,
                                            activity.getResources().getDimensionPixelOffset(R.dimen.activity_margin_register),
                                            activity.getResources().getDimensionPixelOffset(R.dimen.dimen_bill_line),
                                            activity.getResources().getDimensionPixelOffset(R.dimen.activity_margin_register));
                                    tripStopsLayout.addView(stopView);
                                }
                            } else {
                                tripStopsLayout.removeAllViews();
                            }
                        } else if (!isTripValid) {
                            dismissCancelReasonDialog();
                            dismissWaitingDialog();
                            activity.currentTrip.setIsTripCanceled(1);
                            closeTrip();
                        }
                    }
                    UiUtils.dismissProgressDialog();
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("MainDrawerActivity", e);
        }
    }

    /**
     * Zooms to level 17 on the target with the given bearing over 3 s, but only when auto-follow
     * is armed. The flag is cleared immediately, not only in the callbacks, so updates that arrive
     * during the animation do not start another zoom.
     */
    private void animateCameraToProvider(float bearing, LatLng target) {
        if (target != null && cameraAutoFollow) {
            if (googleMap != null) {
                CameraPosition position = CameraPosition.builder(googleMap.getCameraPosition()).bearing(bearing).target(target)
                        .zoom(17.0F).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000,
                        new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        TripFragment.this.cameraAutoFollow = false;
                    }

                    @Override
                    public void onCancel() {
                        TripFragment.this.cameraAutoFollow = false;
                    }
                });
                cameraAutoFollow = false;
            }
        }
    }

    private void openChat() {
        startActivity(new Intent(activity, ChatActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Keeps the current zoom and turns the camera to the given bearing, but only after the
     * auto-follow zoom has been consumed. Three seconds after the animation finishes or is
     * cancelled, the provider's latest position is appended to the travelled path.
     */
    private void rotateCamera(LatLng target, float bearing) {
        if (target != null) {
            if (googleMap != null && !cameraAutoFollow) {
                CameraPosition position = CameraPosition.builder(googleMap.getCameraPosition()).bearing(bearing).target(target)
                        .build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 3000,
                        new GoogleMap.CancelableCallback() {
                    private void redrawAfterCancel() {
                        TripFragment.this.addTripPathPoint(TripFragment.this.providerLatLng);
                    }

                    private void redrawAfterFinish() {
                        TripFragment.this.addTripPathPoint(TripFragment.this.providerLatLng);
                    }

                    @Override
                    public void onFinish() {
                        new Handler().postDelayed(() -> redrawAfterFinish(), 3000L);
                    }

                    @Override
                    public void onCancel() {
                        new Handler().postDelayed(() -> redrawAfterCancel(), 3000L);
                    }
                });
            }
        }
    }

    /**
     * Acts only while the fragment is attached. The map screen opens first, and the shared trip is
     * cleared after it.
     */
    private void closeTrip() {
        if (isAdded()) {
            activity.openMapFragment();
            activity.currentTrip.clear();
        }
    }

    /**
     * Changes state as well as the view: the shared trip's payment mode becomes 0 for card or 1
     * for cash.
     */
    private void updatePaymentModeView(boolean isCardPayment) {
        if (isCardPayment) {
            paymentModeButton.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.card_white));
            paymentModeText.setText(activity.getResources().getString(R.string.text_online));
            activity.currentTrip.setPaymentMode(0);
        } else {
            paymentModeButton.setImageDrawable(AppCompatResources.getDrawable(activity, R.drawable.cash_white));
            paymentModeText.setText(activity.getResources().getString(R.string.text_cash));
            activity.currentTrip.setPaymentMode(1);
        }
    }

    private void openSplitPayment() {
        startActivity(new Intent(activity, SplitPaymentActivity.class));
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The new destination is read from the server's reply as [latitude, longitude]. At status 4 or
     * 6, the route is redrawn from the pickup. Auto-follow is re-armed, so the next update zooms
     * back onto the provider.
     */
    private void setDestination(LatLng latLng, String address) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("d_latitude", latLng.latitude);
            jsonObject.put("d_longitude", latLng.longitude);
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("destination_address", address);
            ApiHelper.getClient().create(ApiService.class)
                    .setDestination(ApiHelper.toJsonBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        UpdateDestinationResponse destinationResponse = (UpdateDestinationResponse) response.body();
                        Objects.requireNonNull(destinationResponse);
                        if (destinationResponse.isSuccess()) {
                            UiUtils.showMessageCode(((UpdateDestinationResponse) response.body()).getMessage(), activity);
                            destinationLatLng = new LatLng(((UpdateDestinationResponse) response.body())
                                    .getDestinationLocation().get(0),
                                    ((UpdateDestinationResponse) response.body())
                                            .getDestinationLocation().get(1));
                            if (activity.currentTrip.getIsProviderStatus() == 6 || activity.currentTrip.getIsProviderStatus() == 4) {
                                getGoogleDirection(pickupLatLng, destinationLatLng,
                                        activity.preferenceHelper.getIsPathDraw());
                            }
                            cameraAutoFollow = true;
                        } else {
                            UiUtils.showErrorCode(((UpdateDestinationResponse) response.body()).getErrorCode(), activity);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(logTag, e);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {}

    /**
     * Plays once at full volume, only when the samples are loaded, no sound is marked as playing,
     * and the arrival sound setting is on.
     */
    public void playArrivedSound() {
        if (soundLoaded && !soundPlaying && activity.preferenceHelper.isDriverArrivedSoundOn()) {
            arrivedStreamId = soundPool.play(arrivedSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
            soundPlaying = true;
        }
    }

    @Override
    public void onLocationChanged(Location location) {}

    /**
     * Follows the same rules as playArrivedSound, gated by the trip status sound setting instead.
     */
    public void playStartSound() {
        if (soundLoaded && !soundPlaying && activity.preferenceHelper.isTripStatusSoundOn()) {
            startStreamId = soundPool.play(startSoundId, 1.0F, 1.0F, 1, 0, 1.0F);
            soundPlaying = true;
        }
    }

    /**
     * Ignored unless the fragment is resumed. A push flagged as a trip change reloads everything.
     * Otherwise, at status 6 the totals come from the socket. A location array of at least two
     * entries adds its entries from index 2 on to the travelled path, so five entries give three
     * points. Without such an array, a provider position moves the markers and the camera.
     */
    @Override
    public void onTripSocketUpdate(TripDetailOnSocket socket) {
        if (Lifecycle.State.RESUMED == getLifecycle().getCurrentState()) {
            if (socket.isTripUpdated()) {
                getTripStatus();
            } else {
                if (activity.currentTrip.getIsProviderStatus() == 6 && googleMap != null) {
                    setTotalDistance(socket.getTotalDistance());
                    CurrentTrip.getInstance().setTotalTime((int) socket.getTotalTime());
                    setTotalTime((int) socket.getTotalTime());
                }
                List<List<String>> locationArray = socket.getLocationArray();
                if (locationArray != null && socket.getLocationArray().size() >= 2) {
                    List<List<String>> locations = socket.getLocationArray();
                    if (locations != null && !locations.isEmpty()) {
                        ArrayList<LatLng> points = new ArrayList<>();
                        for (int i = 2; i < locations.size(); i++) {
                            List<String> location = locations.get(i);
                            double latitude = Double.parseDouble(location.get(0));
                            double longitude = Double.parseDouble(location.get(1));
                            points.add(new LatLng(latitude, longitude));
                        }
                        addTripPathPoints(points);
                    }
                } else {
                    List<Double> providerLocations = socket.getProviderLocations();
                    if (providerLocations != null && providerLocations.size() >= 2) {
                        providerLatLng = new LatLng(providerLocations.get(0),
                                providerLocations.get(1));
                        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            updateMarkers(providerLatLng, pickupLatLng, destinationLatLng);
                        } else {
                            addTripPathPoint(providerLatLng);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onTripCancelled(CancelTripResponse response) {
        activity.hideWaitingForProviderDialog();
        dismissWaitingDialog();
        if (response.isSuccess() && (response.getPaymentStatus() == 1 || response.getRemainingPayment() <= 0.0)) {
            UiUtils.dismissProgressDialog();
            activity.currentTrip.setIsTripCanceled(1);
            UiUtils.showMessageCode(response.getMessage(), activity);
            activity.hideWaitingForProviderDialog();
            dismissWaitingDialog();
            closeTrip();
        } else {
            UiUtils.dismissProgressDialog();
            payPayment(false);
        }
        if (!TextUtils.isEmpty(response.getError())) {
            UiUtils.showToast(response.getError(), activity);
        }
    }

    @Override
    public void onTripRefresh(boolean refresh) {
        if (refresh) {
            getTripStatus();
        } else {
            UiUtils.dismissProgressDialog();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        setupMap();
        if (tripResponse != null) {
            getTripStatus();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BaseActivity.stripe != null) {
            BaseActivity.stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(PaymentIntentResult result) {
                    if (result.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                        TripFragment.this.payStripeIntentPayment(null, null, 0);
                    } else {
                        UiUtils.dismissProgressDialog();
                        TripFragment.this.showPaymentFailedDialog(0);
                    }
                }

                @Override
                public void onError(Exception e) {
                    UiUtils.dismissProgressDialog();
                    UiUtils.showToast(e.getMessage(), TripFragment.this.activity);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBtnCash) {
            if (activity.currentTrip.getPaymentMode() == 0) {
                updatePaymentModeView(false);
                slidePaymentLayouts();
                changePaymentType(1);
            } else {
                slidePaymentLayouts();
            }
        } else if (id == R.id.ivBtnCard) {
            if (activity.currentTrip.getPaymentMode() == 1) {
                updatePaymentModeView(true);
                slidePaymentLayouts();
                changePaymentType(0);
            } else {
                slidePaymentLayouts();
            }
        } else if (id == R.id.btnCallDriver) {
            if (!TextUtils.isEmpty(activity.preferenceHelper.getCallNumber())) {
                UiUtils.dialPhone(activity, activity.preferenceHelper.getCallNumber());
            } else {
                UiUtils.showToast(activity.getResources().getString(R.string.text_phone_not_available), activity);
            }
        } else if (id == R.id.ivSelectPayment) {
            showPaymentModeDialog();
        } else if (id == R.id.tvSplitPayment) {
            openSplitPayment();
        } else if (id == R.id.tvStartTripConfirmation) {
            showConfirmationCodeDialog();
        } else if (id == R.id.ivBtnPromo) {
            if (promoText.getTag() != null && (Boolean) promoText.getTag()) {
                removePromo();
            } else {
                try {
                    getPromoCodes(JwtTokenUtil.createToken());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (id == R.id.ivTripTargetLocation) {
            cameraAutoFollow = true;
            if (routePoints != null) {
                fitBounds(true, routePoints);
            }
        } else if (id == R.id.btnTripCancel) {
            getCancellationReasons();
        } else if (id == R.id.ivEtaShare) {
            if (etaShareEnabled) {
                shareEta();
            }
        } else if (id == R.id.ivBtnShareLiveLocation) {
            if (etaShareEnabled) {
                shareEta();
            }
        } else if (id == R.id.tvDestinationAddress) {
            showDestinationDialog();
        } else if (id == R.id.btnChat) {
            openChat();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activity.setToolbarIcon(null, null);
        initSoundPool();
        activity.setTripUpdateListener(this);
        activity.locationHelper.checkLocationSettings(activity, 32,
                result -> onLocationSettingsResult((LocationSettingsResponse) result), () -> onLocationSettingsFailure());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        driverNameText = (MyFontTextViewMedium) view.findViewById(R.id.tvDriverName);
        totalDistanceText = (TextView) view.findViewById(R.id.tvCarNumber);
        totalTimeText = (TextView) view.findViewById(R.id.tvCarModal);
        callDriverButton = (ImageView) view.findViewById(R.id.btnCallDriver);
        driverPhoto = (ImageView) view.findViewById(R.id.ivDriverPhoto);
        mapView = (CustomEventMapView) view.findViewById(R.id.tripMapView);
        cardPaymentLayout = (LinearLayout) view.findViewById(R.id.llMapCard);
        cashLayout = (LinearLayout) view.findViewById(R.id.llMapCash);
        totalDistanceLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelPlateNo);
        totalTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvLabelCarId);
        cardButton = (ImageButton) view.findViewById(R.id.ivBtnCard);
        cashButton = (ImageButton) view.findViewById(R.id.ivBtnCash);
        paymentModeButton = (FloatingActionButton) view.findViewById(R.id.ivSelectPayment);
        paymentModeText = (TextView) view.findViewById(R.id.tvSelectPayment);
        paymentSelectLayout = (FrameLayout) view.findViewById(R.id.llSelectPayment);
        promoText = (TextView) view.findViewById(R.id.ivBtnPromo);
        shareLocationText = (TextView) view.findViewById(R.id.ivBtnShareLiveLocation);
        targetLocationButton = (FloatingActionButton) view.findViewById(R.id.ivTripTargetLocation);
        tripNumberText = (TextView) view.findViewById(R.id.tvTripNumber);
        waitTimeLayout = (LinearLayout) view.findViewById(R.id.llWaitTime);
        tripDetailLayout = (LinearLayout) view.findViewById(R.id.llCarAndTimeDetail);
        tripNoLayout = (LinearLayout) view.findViewById(R.id.llTripNo);
        waitTimeLabel = (MyFontTextViewMedium) view.findViewById(R.id.tvWaitTimeLabel);
        waitTimeValue = (TextView) view.findViewById(R.id.tvWaitTimeValue);
        etaShareButton = (ImageView) view.findViewById(R.id.ivEtaShare);
        paymentSpinner = (Spinner) view.findViewById(R.id.tripPaymentSpinner);
        driverCarImage = (ImageView) view.findViewById(R.id.ivDriverCar);
        cancelTripButton = (Button) view.findViewById(R.id.btnTripCancel);
        pickupAddressText = (TextView) view.findViewById(R.id.tvPickupAddress);
        destinationAddressText = (TextView) view.findViewById(R.id.tvDestinationAddress);
        chatButton = (ImageView) view.findViewById(R.id.btnChat);
        haveMessageImage = (ImageView) view.findViewById(R.id.ivHaveMessage);
        ratingText = (TextView) view.findViewById(R.id.tvRatting);
        tripStopsLayout = (LinearLayout) view.findViewById(R.id.llTripStops);
        splitPaymentText = (TextView) view.findViewById(R.id.tvSplitPayment);
        startConfirmationText = (TextView) view.findViewById(R.id.tvStartTripConfirmation);
        cardDetailsText = (MyFontTextViewMedium) view.findViewById(R.id.tvCardDetails);
        carNameText = (MyAppTitleFontTextView) view.findViewById(R.id.tvCar);
        carColorText = (MyAppTitleFontTextView) view.findViewById(R.id.tvCarColor);
        carPlateText = (MyAppTitleFontTextView) view.findViewById(R.id.tvCarPlateNo);
        fareText = (MyAppTitleFontTextView) view.findViewById(R.id.tvFareEst);
        tollLayout = (LinearLayout) view.findViewById(R.id.llTollAmount);
        tollAmountText = (MyAppTitleFontTextView) view.findViewById(R.id.tvTollAmount);
        carLayout = (LinearLayout) view.findViewById(R.id.llCar);
        carColorLayout = (LinearLayout) view.findViewById(R.id.llCarColor);
        carPlateLayout = (LinearLayout) view.findViewById(R.id.llCarPlateNo);
        divider1 = view.findViewById(R.id.div1);
        divider2 = view.findViewById(R.id.div2);
        return view;
    }

    @Override
    public void onDestroy() {
        dismissWaitingDialog();
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (googleMap != null) {
            googleMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        mapView.onSaveInstanceState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.logInfo("SocketHelper", "onStart ");
        activity.setTripUpdateListener(this);
        SocketManager.getInstance().connect();
        getTripStatus();
        activity.preferenceHelper.setTripRequestPending(false);
        activity.hideWaitingForProviderDialog();
        if (chatReference != null) {
            chatReference.addValueEventListener(this);
        }
        activity.setTripSocketListener(this);
        broadcastManager.registerReceiver(tripReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWaitTimer();
        broadcastManager.unregisterReceiver(tripReceiver);
        if (chatReference != null) {
            chatReference.removeEventListener(this);
        }
        activity.setTripSocketListener(null);
        stopTripTimer();
    }

    /**
     * The map loads asynchronously. Until onMapReady sets googleMap, status responses are not
     * applied to the screen and updateMarkers does nothing.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        activity.setToolbarBackground(false, R.color.color_white, 0);
        mapView.onCreate(bundle);
        mapView.getMapAsync(this);
        mapMarkers = new ArrayList<>();
        // This progress dialog is dismissed at the end of the first status response.
        UiUtils.showProgressDialog(activity);
        paymentSelectLayout.setVisibility(View.VISIBLE);
        paymentModeButton.setOnClickListener(this);
        registerLocationListener();
        cancelTripButton.setText(activity.getResources().getString(R.string.text_cancel_trip));
        shareLocationText.setText(getResources().getString(R.string.share_live_location));
        shareLocationText.setPaintFlags(shareLocationText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        cancelTripButton.setOnClickListener(this);
        callDriverButton.setOnClickListener(this);
        etaShareButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        cardButton.setOnClickListener(this);
        promoText.setOnClickListener(this);
        shareLocationText.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        targetLocationButton.setOnClickListener(this);
        destinationAddressText.setOnClickListener(this);
        splitPaymentText.setOnClickListener(this);
        startConfirmationText.setOnClickListener(this);
        // Created here, before any status response can reach updateMarkers.
        routePoints = new ArrayList<>();
        splitPaymentText.setVisibility(!activity.preferenceHelper.getIsShowSplitPayment() ? View.GONE : View.VISIBLE);
        startConfirmationText.setVisibility(View.GONE);
        initPaymentSpinner();
        setFixedRate(true);
        initChatReference();
        initTripPathOptions();
        initTripReceiver();
    }

    /**
     * Stops the arrival stream and clears the shared flag, which also lets the start sound play
     * again.
     */
    public void stopArrivedSound() {
        if (soundPlaying) {
            soundPool.stop(arrivedStreamId);
            soundPlaying = false;
        }
    }

    public void stopStartSound() {
        if (soundPlaying) {
            soundPool.stop(startStreamId);
            soundPlaying = false;
        }
    }

    /**
     * Requires both points and the path-draw preference. The body is read once as raw text, so the
     * same JSON is drawn and, at status 4 or 6, saved for fetchRoutePath.
     */
    public void getGoogleDirection(LatLng origin, LatLng destination, boolean isPathDraw) {
        if (origin != null && isPathDraw & destination != null) {
            String originText = origin.latitude + "," + origin.longitude;
            String destinationText = destination.latitude + "," + destination.longitude;
            HashMap<String, String> map = new HashMap<>();
            map.put("origin", originText);
            map.put("destination", destinationText);
            map.put("key", activity.preferenceHelper.getGoogleServerKey());
            ApiHelper.getClient(MapsApi.BASE_URL).create(ApiService.class)
                    .getGoogleDirection(map).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(logTag, t);
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        try {
                            ResponseBody body = (ResponseBody) response.body();
                            Objects.requireNonNull(body);
                            String json = body.string();
                            GoogleDirectionResponse directionResponse = ApiHelper.getGson()
                                    .fromJson(json, GoogleDirectionResponse.class);
                            drawRoute(directionResponse);
                            if (CurrentTrip.getInstance().getIsProviderStatus() == 4
                                    || CurrentTrip.getInstance().getIsProviderStatus() == 6) {
                                saveTripPath(json);
                            }
                        } catch (Exception e) {
                            LogUtils.logError(logTag, e);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Shows the new message badge while an unread message of type 11 exists
        Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
        int visibility;
        // Stops at the first matching message and passes over null messages and other types. With
        // no match, the badge is hidden.
        while (true) {
            if (!iterator.hasNext()) {
                visibility = View.GONE;
                break;
            }
            Message message = iterator.next().getValue(Message.class);
            if (message != null && !message.isIs_read() && message.getType() == 11) {
                visibility = View.VISIBLE;
                break;
            }
        }
        haveMessageImage.setVisibility(visibility);
    }

    /**
     * Acts only while the activity is not finishing and the fragment is attached and resumed.
     * Status broadcasts reload the trip, a provider cancellation shows its dialog and closes the
     * trip, and an admin cancellation closes it without a dialog.
     */
    public class TripStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TripFragment.this.activity.isFinishing() && TripFragment.this.isAdded()
                    && Lifecycle.State.RESUMED == TripFragment.this.getLifecycle().getCurrentState()) {
                String action = intent.getAction();
                switch (action) {
                    case "eber.client.TRIP_START":
                    case "eber.client.TRIP_END":
                    case "eber.client.WAITING_FOR_TIP":
                    case "eber.client.PROVIDER_STARTED":
                    case "eber.client.PROVIDER_ARRIVED":
                        TripFragment.this.getTripStatus();
                        break;
                    case "eber.client.TRIP_CANCEL_BY_PROVIDER":
                        TripFragment.this.activity.showProviderCancelledDialog();
                        TripFragment.this.closeTrip();
                        break;
                    case "eber.client.ACTION_TRIP_CANCEL_BY_ADMIN":
                        TripFragment.this.closeTrip();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
