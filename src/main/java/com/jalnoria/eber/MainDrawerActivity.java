/*
 * Runs the rider's home screen. In booking mode, vehicle types load for the saved city. The pickup
 * follows location fixes or an address dialog, and Ride Now leads through a fare estimate and a
 * payment choice to createTrip. A trip reply that applies replaces contentFrame with TripFragment
 * and hides the map layout. Invoice and feedback screens follow through the public methods the
 * hosted fragments call, and openMapFragment returns to booking. Hosted fragments register
 * listeners here for trip broadcasts, socket events on the trip's channel and location fixes;
 * openMapFragment clears all of these except tripSocketListener.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalnoria.eber.components.CreateTripPaymentDialog;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.FareEstimateDialog;
import com.jalnoria.eber.components.FavAddressDialog;
import com.jalnoria.eber.components.NotificationDialog;
import com.jalnoria.eber.components.PaymentModeDialog;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.HomeData;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.responsemodels.TypesResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LocationHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.adapters.DrawerAdapter;
import app.adapters.DrawerMenuAdapter;
import app.adapters.VehicleTypeAdapter;
import app.booking.FeedbackFragment;
import app.booking.InvoiceFragment;
import app.booking.TripFragment;
import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The main screen: books a ride on its own map and booking panel, and hosts the trip, invoice and
 * feedback screens of the running trip and the drawer that opens the other screens.
 */
public class MainDrawerActivity extends BaseActivity implements OnMapReadyCallback,
        LocationHelper.LocationChangeListener, RecyclerClickListener {
    /**
     * Local broadcast actions that trigger a trip reload; all of them are registered in onCreate,
     * and the receiver is unregistered in onDestroy.
     */
    private static final String[] TRIP_ACTIONS = {"eber.client.ACCEPTED", "eber.client.NO_PROVIDER_FOUND",
            "eber.client.PROVIDER_CREATE_INITIAL_TRIP"};
    /**
     * Updates start in onResume only when fine location is granted, and stop in onPause.
     */
    public LocationHelper locationHelper;
    private DrawerLayout drawerLayout;
    private View mapLayout;
    private CustomEventMapView mapView;
    private GoogleMap googleMap;
    private TextView sourceText, destinationText, paymentModeText;
    private DrawerAdapter drawerAdapter;
    private VehicleTypeAdapter vehicleTypeAdapter;
    /**
     * The same list object backs VehicleTypeAdapter, so it is cleared and refilled in place. The
     * selection lives in the isSelected flags of its elements.
     */
    private final ArrayList<CityType> cityTypes = new ArrayList<>();
    /**
     * Null until a fix, the city centre or the address dialog sets the pickup; the destination
     * stays null unless chosen. Without a pickup, no markers are drawn and no fare estimate is
     * shown.
     */
    private LatLng sourceLatLng, destinationLatLng;
    private String sourceAddress, destinationAddress;
    /**
     * 0 shows as online and any other value as cash; set only through setPaymentMode.
     */
    private int paymentMode;
    /**
     * Trip id whose socket event is currently subscribed, or null, so the same trip is never
     * subscribed twice.
     */
    private String socketTripId;
    /**
     * The waiting dialog on screen, or null once it has been hidden.
     */
    private NotificationDialog waitingDialog;
    /**
     * Set by hosted screens; while set, trip broadcasts reload through it instead of through
     * checkTripStatus.
     */
    private MapReadyListener tripUpdateListener;
    private OnCameraListener tripSocketListener;
    /**
     * While set, location fixes go to the hosted screen instead of moving the pickup.
     */
    private LocationUpdateListener locationListener;
    private DrawerResultListener drawerResultListener;
    private final BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // No driver found also closes the waiting dialog and tells the user; after that, every
            // action is handled the same way.
            if ("eber.client.NO_PROVIDER_FOUND".equals(intent.getAction())) {
                hideWaitingForProviderDialog();
                UiUtils.showToast(getString(R.string.text_no_driver), MainDrawerActivity.this);
            }
            // A hosted screen with a listener reloads itself. Otherwise the activity asks the
            // server whether a trip is running, and a running trip opens TripFragment.
            if (tripUpdateListener != null) {
                tripUpdateListener.onTripRefresh(true);
            } else {
                checkTripStatus();
            }
        }
    };

    /**
     * Told to reload the trip (true), or that there is nothing to reload (false).
     */
    public interface MapReadyListener {
        void onTripRefresh(boolean refresh);
    }

    /**
     * Same callback as LocationHelper's, so onLocationChanged can pass fixes straight on to the
     * hosted screen.
     */
    public interface LocationUpdateListener extends LocationHelper.LocationChangeListener {
    }

    /**
     * Told the server's answer to cancelTrip.
     */
    public interface OnAddressListener {
        void onTripCancelled(CancelTripResponse response);
    }

    /**
     * Told each update on the trip's socket channel.
     */
    public interface OnCameraListener {
        void onTripSocketUpdate(TripDetailOnSocket tripDetailOnSocket);
    }

    public interface DrawerResultListener {
        /**
         * Gets the same parsed update as OnCameraListener, delivered after it.
         */
        void onTripDetailUpdate(TripDetailOnSocket tripDetailOnSocket);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);
        initToolbar();
        drawerLayout = findViewById(R.id.drawerLayout);
        mapLayout = findViewById(R.id.llMapLayout);
        sourceText = findViewById(R.id.tvMapSource);
        destinationText = findViewById(R.id.tvMapDestination);
        paymentModeText = findViewById(R.id.tvMapPaymentMode);
        mapView = findViewById(R.id.mapView);
        // MapView needs the activity's lifecycle forwarded: onCreate here, then onResume, onPause
        // and onDestroy below.
        mapView.onCreate(savedInstanceState);
        // The map may be ready before or after the pickup is known; both setSource and onMapReady
        // call updateMapMarkers, so the markers appear either way.
        mapView.getMapAsync(this);
        sourceText.setOnClickListener(this);
        destinationText.setOnClickListener(this);
        paymentModeText.setOnClickListener(this);
        findViewById(R.id.btnRideNow).setOnClickListener(this);
        // Cash is preselected when the cash-available preference is 1; otherwise online.
        setPaymentMode(preferenceHelper.getPaymentCashAvailable() == 1 ? 1 : 0);
        initDrawer();
        RecyclerView typeList = findViewById(R.id.rcvMapVehicleType);
        typeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // One list of the city's types serves the adapter's plain and price-type-2 views.
        vehicleTypeAdapter = new VehicleTypeAdapter(this, cityTypes, cityTypes);
        typeList.setAdapter(vehicleTypeAdapter);
        // The touch listener sends row taps to onItemClick, which tells the lists apart by their
        // id.
        typeList.addOnItemTouchListener(new RecyclerItemTouchListener(this, typeList, this));
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationListener(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 1. Location updates start only in onResume and only once the permission
            // is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
        IntentFilter filter = new IntentFilter();
        for (String action : TRIP_ACTIONS) {
            filter.addAction(action);
        }
        // Registered here and unregistered in onDestroy, so broadcasts are still received while
        // the activity is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(tripReceiver, filter);
        // Shows booking mode first. A trip found by checkTripStatus then replaces it with
        // TripFragment when the reply arrives.
        openMapFragment();
        getVehicleTypes();
        checkTripStatus();
    }

    private void initDrawer() {
        RecyclerView tripTypeList = findViewById(R.id.rcvDrawerTripType);
        tripTypeList.setLayoutManager(new LinearLayoutManager(this));
        List<HomeData> homeItems = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.trip_item);
        // Icons are matched to titles by index, so trip_icons must keep the order of trip_item.
        TypedArray icons = getResources().obtainTypedArray(R.array.trip_icons);
        for (int i = 0; i < titles.length; i++) {
            homeItems.add(new HomeData(titles[i], icons.getResourceId(i, 0)));
        }
        // A TypedArray must be recycled after use; it is needed only inside the loop above.
        icons.recycle();
        drawerAdapter = new DrawerAdapter(this, homeItems);
        tripTypeList.setAdapter(drawerAdapter);
        // All three lists share this activity as click listener; onItemClick tells them apart.
        tripTypeList.addOnItemTouchListener(new RecyclerItemTouchListener(this, tripTypeList, this));
        RecyclerView menuList = findViewById(R.id.rcvDrawerMenu);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        menuList.setAdapter(new DrawerMenuAdapter(this));
        menuList.addOnItemTouchListener(new RecyclerItemTouchListener(this, menuList, this));
    }

    /**
     * Rows of the vehicle types select one; drawer rows open their screen; Book Now closes the
     * drawer onto the map.
     */
    @Override
    public void onItemClick(View view, int position) {
        // The clicked view is the row, so its parent is the RecyclerView that was tapped. Any list
        // other than the types and the menu is the trip-type list.
        int list = ((View) view.getParent()).getId();
        if (list == R.id.rcvMapVehicleType) {
            selectType(position);
        } else if (list == R.id.rcvDrawerMenu) {
            openMenuItem(position);
        } else {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }

    /**
     * Rows in the order of R.array.drawer_menu_item.
     */
    private void openMenuItem(int position) {
        drawerLayout.closeDrawers();
        // Indexed by menu position, so this array must match drawer_menu_item in order. Positions
        // 1 and 2 are handled below without using their entries here.
        Class<?>[] screens = {ProfileActivity.class, PaymentActivity.class, DocumentActivity.class,
                TripHistoryActivity.class, BookingActivity.class, FavouriteDriverActivity.class,
                ReferralDisplayActivity.class, RedeemActivity.class, NotificationActivity.class, SettingActivity.class,
                HelpLineActivity.class, OurCompliancesActivity.class};
        if (position == 1) {
            openPaymentScreen();
        } else if (position == 2) {
            openDocumentScreen(true);
        } else if (position < screens.length) {
            startActivity(new Intent(this, screens[position]));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            logoutUser(false);
        }
    }

    private void selectType(int position) {
        // Leaves exactly one flag set when position is in range, and none otherwise, for example
        // selectType(0) on an empty list.
        for (int i = 0; i < cityTypes.size(); i++) {
            cityTypes.get(i).isSelected = i == position;
        }
        // The whole list is redrawn, because both the old and the new selection change.
        vehicleTypeAdapter.notifyDataSetChanged();
    }

    private CityType selectedType() {
        for (CityType type : cityTypes) {
            if (type.isSelected) {
                return type;
            }
        }
        // Null before the types have loaded or when the list is empty.
        return null;
    }

    private void setPaymentMode(int mode) {
        paymentMode = mode;
        // Only the label changes here; the mode is sent later in createTrip.
        paymentModeText.setText(mode == 0 ? R.string.text_online : R.string.text_cash);
    }

    /**
     * The business city's types; the first is selected, and the city centre is the pickup until a
     * location or an address is chosen.
     */
    private void getVehicleTypes() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            // The types belong to the city id saved in preferences.
            jsonObject.put("city_id", preferenceHelper.getCityId());
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
        ApiHelper.getRetrofit().create(ApiService.class).getVehicleTypes(ApiHelper.toJsonBody(jsonObject))
                .enqueue(new Callback<TypesResponse>() {
                    @Override
                    public void onResponse(Call<TypesResponse> call, Response<TypesResponse> response) {
                        // An invalid reply is ignored silently, and the type list stays as it was.
                        if (!parseContent.isResponseValid(response)) {
                            return;
                        }
                        if (!response.body().isSuccess()) {
                            UiUtils.showErrorCode(response.body().getErrorCode(), MainDrawerActivity.this);
                            return;
                        }
                        cityTypes.clear();
                        cityTypes.addAll(response.body().getCityTypes());
                        // Called before the empty check, so an empty reply just clears every
                        // selection.
                        selectType(0);
                        if (!cityTypes.isEmpty()) {
                            // The trip's currency is taken from the first type.
                            currentTrip.setCurrencyCode(cityTypes.get(0).getCurrencycode());
                        }
                        List<Double> centre = response.body().getCityDetail().getCityLatLong();
                        // Only when no pickup is set yet, so a fix that arrived first keeps its
                        // pickup. The centre list is read as latitude then longitude and needs at
                        // least two entries.
                        if (sourceLatLng == null && centre != null && centre.size() > 1) {
                            setSource(new LatLng(centre.get(0), centre.get(1)),
                                    response.body().getCityDetail().getFullCityname());
                        }
                    }

                    @Override
                    public void onFailure(Call<TypesResponse> call, Throwable t) {
                        LogUtils.logThrowable(className, t);
                    }
                });
    }

    private void setSource(LatLng latLng, String address) {
        sourceLatLng = latLng;
        sourceAddress = address;
        sourceText.setText(address);
        // Redraws both markers, since updateMapMarkers clears the map first.
        updateMapMarkers();
    }

    private void setDestination(LatLng latLng, String address) {
        destinationLatLng = latLng;
        destinationAddress = address;
        destinationText.setText(address);
        updateMapMarkers();
    }

    private void updateMapMarkers() {
        // Before the map is ready, or without a pickup, nothing is drawn; onMapReady and setSource
        // call this again later.
        if (googleMap == null || sourceLatLng == null) {
            return;
        }
        // Clearing first removes the previous markers, so each call draws at most two.
        googleMap.clear();
        googleMap.addMarker(new MarkerOptions().position(sourceLatLng).title(sourceAddress));
        if (destinationLatLng != null) {
            googleMap.addMarker(new MarkerOptions().position(destinationLatLng).title(destinationAddress));
        }
        // Centres on the pickup at zoom 15, even when a destination is set.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sourceLatLng, 15));
    }

    /**
     * Type 1 chooses the pickup, type 2 the destination.
     */
    private void showAddressDialog(int addressType) {
        // The dialog opens on the current point and address of that type, either of which may
        // still be null.
        new FavAddressDialog(this, addressType == 1 ? sourceLatLng : destinationLatLng,
                addressType == 1 ? sourceAddress : destinationAddress, addressType) {
            @Override
            public void onAddressSelected(String address, LatLng latLng, int type) {
                // The type reported back by the dialog decides which end is set.
                if (type == 1) {
                    setSource(latLng, address);
                } else {
                    setDestination(latLng, address);
                }
            }
        }.show();
    }

    private void showPaymentModeDialog() {
        PaymentModeDialog dialog = new PaymentModeDialog(this) {
            @Override
            public void onPaymentModeSelected(int mode) {
                dismiss();
                setPaymentMode(mode);
            }
        };
        // The dialog receives the card and cash availability flags from preferences.
        dialog.setPaymentOptions(preferenceHelper.getPaymentCardAvailable(), preferenceHelper.getPaymentCashAvailable());
        dialog.show();
    }

    /**
     * The estimate is the base price plus the straight-line distance beyond what the base price
     * covers, at least the minimum fare. Continue goes on to the payment choice.
     */
    private void showFareEstimate() {
        CityType type = selectedType();
        // Also ensures that createTrip, reached only through this dialog, finds a selected type
        // and a pickup.
        if (type == null || sourceLatLng == null) {
            UiUtils.showToast(getString(R.string.msg_plz_select_type), this);
            return;
        }
        double distance = 0;
        if (destinationLatLng != null) {
            // distanceBetween writes the distance in metres into results[0].
            float[] meters = new float[1];
            Location.distanceBetween(sourceLatLng.latitude, sourceLatLng.longitude,
                    destinationLatLng.latitude, destinationLatLng.longitude, meters);
            // Metres to kilometres. Without a destination the distance is 0, and the fare is the
            // larger of the minimum fare and the base price.
            distance = meters[0] / 1000;
        }
        // Example: base 50 covering 2 km, 10 per km, minimum 60. A 5 km trip gives 50 + (5 - 2) *
        // 10 = 80, which is above 60, so 80. A 1 km trip gives max(60, 50 + 0) = 60.
        double fare = Math.max(type.getMinFare(), type.getBasePrice()
                + Math.max(0, distance - type.getBasePriceDistance()) * type.getPricePerUnitDistance());
        FareEstimateDialog dialog = new FareEstimateDialog(this) {
            @Override
            public void onGetFareEstimate(boolean isContinue) {
                // isContinue is not read, so any call goes on to the payment step.
                dismiss();
                confirmPayment();
            }

            @Override
            public void onCancelClicked() {
                dismiss();
            }

            @Override
            public void onDestinationClicked() {
                dismiss();
                // Choosing a destination closes the estimate; Ride Now has to be tapped again to
                // see a new fare.
                showAddressDialog(2);
            }
        };
        dialog.showFareDetails(type.getTypeDetails().getTypename(), type.getBasePrice(), type.getBasePriceDistance(),
                type.getPricePerUnitDistance(), type.getPricePerUnitTime(), type.getMaxSpace(), fare, 0,
                sourceAddress, destinationAddress, type.getCurrencycode(), distance, type.getTax(),
                UiUtils.getUnitString(this, 1), type.getCancellationFee(), type.getTypeDetails().getTypeImageUrl(),
                true, 1, false, 0, 0);
        dialog.show();
    }

    /**
     * Card trips are requested at once; a cash rider may still pay from the wallet instead.
     */
    private void confirmPayment() {
        // Online mode needs no choice and is sent as payment mode 0.
        if (paymentMode == 0) {
            createTrip(0);
            return;
        }
        new CreateTripPaymentDialog(this, getString(R.string.text_select), getString(R.string.text_cash),
                getString(R.string.text_pay_by_wallet), getString(R.string.text_cancel), 1,
                preferenceHelper.getWalletPaymentStatus() == 0 ? 1 : 0, 1, true) {
            @Override
            public void onPaymentSelected(boolean wallet) {
                dismiss();
                // Paying by wallet sends payment mode 0, the same as online; cash sends 1.
                createTrip(wallet ? 0 : 1);
            }

            @Override
            public void onCloseClicked() {
                dismiss();
            }

            @Override
            public void onNoClicked() {
                dismiss();
            }
        }.show();
    }

    private void createTrip(int mode) {
        // Dismissed by tripCallback on either outcome.
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            // selectedType() is not null here, because showFareEstimate checked it before this
            // path.
            jsonObject.put("service_type_id", selectedType().getId());
            jsonObject.put("latitude", sourceLatLng.latitude);
            jsonObject.put("longitude", sourceLatLng.longitude);
            jsonObject.put("source_address", sourceAddress);
            jsonObject.put("payment_mode", mode);
            // Destination fields are sent only when a destination was chosen.
            if (destinationLatLng != null) {
                jsonObject.put("d_latitude", destinationLatLng.latitude);
                jsonObject.put("d_longitude", destinationLatLng.longitude);
                jsonObject.put("destination_address", destinationAddress);
            }
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
        ApiHelper.getRetrofit().create(ApiService.class).createTrip(ApiHelper.toJsonBody(jsonObject))
                .enqueue(tripCallback(true));
    }

    /**
     * Opens the trip screen when the user has a trip running.
     */
    private void checkTripStatus() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
        ApiHelper.getRetrofit().create(ApiService.class).getTripStatus(ApiHelper.toJsonBody(jsonObject))
                .enqueue(tripCallback(false));
    }

    private Callback<TripResponse> tripCallback(boolean showError) {
        return new Callback<TripResponse>() {
            @Override
            public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                // Also runs for checkTripStatus, which shows no progress dialog.
                UiUtils.dismissProgressDialog();
                // Once the activity is finishing, fragments are not changed.
                if (!parseContent.isResponseValid(response) || isFinishing()) {
                    return;
                }
                if (parseContent.applyTripResponse(response.body())) {
                    // An existing TripFragment is kept rather than replaced, so repeated replies,
                    // such as those from broadcasts, keep its state.
                    if (!(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof TripFragment)) {
                        showFragment(new TripFragment());
                    }
                } else if (showError) {
                    UiUtils.showErrorCode(response.body().getErrorCode(), MainDrawerActivity.this);
                }
            }

            @Override
            public void onFailure(Call<TripResponse> call, Throwable t) {
                LogUtils.logThrowable(className, t);
                UiUtils.dismissProgressDialog();
                UiUtils.showMessageDialog(MainDrawerActivity.this, 0, t.getMessage());
            }
        };
    }

    public void cancelTrip(String reason, OnAddressListener listener) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", preferenceHelper.getTripId());
            jsonObject.put("cancel_reason", reason);
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
        ApiHelper.getRetrofit().create(ApiService.class).cancelTrip(ApiHelper.toJsonBody(jsonObject))
                .enqueue(new Callback<CancelTripResponse>() {
                    @Override
                    public void onResponse(Call<CancelTripResponse> call, Response<CancelTripResponse> response) {
                        // On a valid reply the progress dialog stays up; the listener receives the
                        // body, whether or not the cancel succeeded, and dismissing the dialog is
                        // left to it.
                        if (parseContent.isResponseValid(response)) {
                            listener.onTripCancelled(response.body());
                        } else {
                            UiUtils.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<CancelTripResponse> call, Throwable t) {
                        LogUtils.logThrowable(className, t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(MainDrawerActivity.this, 0, t.getMessage());
                    }
                });
    }

    /**
     * At once, so that a second trip reply no longer finds the screen it replaced resumed.
     */
    private void showFragment(Fragment fragment) {
        resetLayout();
        // Book Now is disabled while a hosted screen is shown; openMapFragment enables it again.
        drawerAdapter.disableBookNow();
        // Runs synchronously, so findFragmentById sees the new fragment at once. It also works
        // from network callbacks that arrive after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, fragment)
                .commitNowAllowingStateLoss();
    }

    /**
     * The map screen is this activity's own layout: the hosted screen is removed to show it.
     */
    public void openMapFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        if (fragment != null) {
            // Removed synchronously, so contentFrame is empty before the map layout shows.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        // With these cleared, broadcasts go to checkTripStatus and location fixes move the pickup
        // again; tripSocketListener and the socket subscription are kept.
        tripUpdateListener = null;
        locationListener = null;
        drawerResultListener = null;
        mapLayout.setVisibility(View.VISIBLE);
        drawerAdapter.enableBookNow();
        resetToolbar();
        // Booking mode uses a white toolbar titled with the app name.
        setToolbarBackground(false, R.color.color_white, 0);
        setToolbarTitle(getString(R.string.app_name));
    }

    public void openInvoiceFragment() {
        showFragment(new InvoiceFragment());
    }

    public void onInvoiceConfirmed() {
        showFragment(new FeedbackFragment());
    }

    public void goHome() {
        openMapFragment();
    }

    /**
     * Hides the map screen under a hosted screen.
     */
    public void resetLayout() {
        mapLayout.setVisibility(View.GONE);
        drawerLayout.closeDrawers();
    }

    public void resetToolbar() {
        setToolbarIcon(null, null);
    }

    public void onWalletPaymentError() {
        // The wallet payment error leads to the same screen as the Payments menu entry.
        openPaymentScreen();
    }

    public void setTripUpdateListener(MapReadyListener listener) {
        tripUpdateListener = listener;
    }

    public void setLocationListener(LocationUpdateListener listener) {
        locationListener = listener;
    }

    public void setDrawerResultListener(DrawerResultListener listener) {
        drawerResultListener = listener;
        // Either setter subscribes the trip socket, so registering one listener is enough to start
        // the events.
        listenTripSocket();
    }

    public void setTripSocketListener(OnCameraListener listener) {
        tripSocketListener = listener;
        listenTripSocket();
    }

    /**
     * The trip's channel is the event named by the trip id in single quotes, in the user's room.
     */
    private void listenTripSocket() {
        String tripId = preferenceHelper.getTripId();
        // No trip saved, or already subscribed to this trip: nothing to do.
        if (TextUtils.isEmpty(tripId) || tripId.equals(socketTripId)) {
            return;
        }
        SocketManager socketManager = SocketManager.getInstance();
        if (socketTripId != null) {
            // Leaves the previous trip's event, so only the current trip reports.
            socketManager.getSocket().off("'" + socketTripId + "'");
        }
        socketTripId = tripId;
        // Socket callbacks arrive off the UI thread, so they are posted to it before any listener
        // touches views.
        socketManager.getSocket().on("'" + tripId + "'", args -> runOnUiThread(() -> onTripSocketEvent(args)));
    }

    private void onTripSocketEvent(Object[] args) {
        // The first argument is the event's JSON, parsed with the shared Gson.
        TripDetailOnSocket detail = ApiHelper.getGson().fromJson(args[0].toString(), TripDetailOnSocket.class);
        if (tripSocketListener != null) {
            tripSocketListener.onTripSocketUpdate(detail);
        }
        if (drawerResultListener != null) {
            drawerResultListener.onTripDetailUpdate(detail);
        }
    }

    /**
     * Closing the dialog asks the listener to reload the trip.
     */
    public void showWaitingForProviderDialog(MapReadyListener listener, boolean cancelable) {
        // && binds tighter than ||, so this returns when a dialog is already showing or when the
        // activity is finishing.
        if (waitingDialog != null && waitingDialog.isShowing() || isFinishing()) {
            return;
        }
        waitingDialog = new NotificationDialog(this, getString(R.string.text_waiting)) {
            @Override
            public void onCloseClicked() {
                hideWaitingForProviderDialog();
                // Reloads through the listener passed in, not through tripUpdateListener.
                listener.onTripRefresh(true);
            }
        };
        waitingDialog.setCancelable(cancelable);
        waitingDialog.show();
    }

    public void hideWaitingForProviderDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        // Reset even if the dialog was already gone, so the next show creates a new one.
        waitingDialog = null;
    }

    public void showProviderCancelledDialog() {
        if (isFinishing()) {
            return;
        }
        new NotificationDialog(this, getString(R.string.text_you_canceled_by_provider)) {
            @Override
            public void onCloseClicked() {
                dismiss();
            }
        }.show();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        // Draws any pickup and destination that were set before the map was ready.
        updateMapMarkers();
    }

    /**
     * Without a trip, a fix moves the pickup there, named by the geocoder when it can.
     */
    @Override
    public void onLocationChanged(Location location) {
        // A hosted screen that registered gets every fix instead of the pickup moving.
        if (locationListener != null) {
            locationListener.onLocationChanged(location);
        } else if (mapLayout.getVisibility() == View.VISIBLE) {
            // The previous address is kept when the geocoder fails or finds nothing.
            String address = sourceAddress;
            try {
                // getFromLocation blocks until it answers; its exceptions, such as having no
                // geocoder service, are logged.
                List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                LogUtils.logError(className, e);
            }
            // Each fix overwrites the pickup, including one chosen in the address dialog.
            setSource(new LatLng(location.getLatitude(), location.getLongitude()), address);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvMapSource) {
            showAddressDialog(1);
        } else if (id == R.id.tvMapDestination) {
            showAddressDialog(2);
        } else if (id == R.id.tvMapPaymentMode) {
            showPaymentModeDialog();
        } else if (id == R.id.btnRideNow) {
            showFareEstimate();
        }
    }

    @Override
    public void onNavigationClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        setConnectivityListener(this);
        setRequestListener(this);
        mapView.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Without the permission, no updates run; they start on a later resume once it is
            // granted.
            locationHelper.startLocationUpdates();
        }
    }

    @Override
    protected void onPause() {
        // Stopped before the map pauses, so no fix moves the pickup while the screen is paused.
        locationHelper.stopLocationUpdates();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Registered in onCreate, so unregistered here rather than in onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tripReceiver);
        if (socketTripId != null) {
            // Leaves the trip's socket event so the socket no longer calls into this activity.
            SocketManager.getInstance().getSocket().off("'" + socketTripId + "'");
        }
        mapView.onDestroy();
        super.onDestroy();
    }
}
