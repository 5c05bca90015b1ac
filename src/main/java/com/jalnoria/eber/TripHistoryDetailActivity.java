/*
 * Shows one past trip and lets the rider act on it. onCreate binds the views and reads the trip id
 * and distance unit from the intent, then asks the map view for its GoogleMap. onMapReady stores
 * the map and calls setupMap, which starts the trip-detail request. A successful response first
 * fills the trip, cityType and currencyFormat fields, then binds the text fields, the driver and
 * the route drawing, so the map and those fields must exist before the drawing code runs. The rest
 * handles clicks: a rating dialog, emailing the invoice, an invoice dialog, and hiding or showing
 * the detail panels over the map.
 */
package com.jalnoria.eber;

import app.adapters.InvoiceAdapter;
import app.adapters.SplitPaymentRequestAdapter;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.CustomEventMapView;
import com.jalnoria.eber.components.MyFontAutocompleteView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Provider;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.datamodels.TripStopAddresses;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.TripHistoryDetailResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.MapUrls;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import androidx.appcompat.content.res.AppCompatResources;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripHistoryDetailActivity extends BaseActivity implements
        OnMapReadyCallback {

    /**
     * Static, so it is shared by every instance of this screen; in the shown code it is only ever
     * set to false, through resetMapFlag once the map has loaded.
     */
    private static boolean mapInitialized;
    /**
     * Receives the x and y screen position of the map frame from getLocationOnScreen in onCreate.
     */
    private final int[] mapOffset = new int[2];
    private TextView costText;
    private  LinearLayout tripStopsLayout;
    private TextView destinationText;
    private TextView tripTimeText;
    private TextView distanceText;
    private TextView dateText;
    private TextView driverNameText;
    private TextView sourceText;
    private TextView createTimeText;
    private TextView tripNumberText;
    /**
     * Trip id from the intent extra "trip_id"; it stays null when the intent has no extras, and it
     * is sent with the detail, rating and invoice-mail requests.
     */
    private String tripId;
    private LinearLayout rateLayout;
    private LinearLayout detailsLayout;
    private LinearLayout fromToLayout;
    private LinearLayout mailInvoiceLayout;
    private ImageView driverPhotoView;
    private LinearLayout timeAndDistanceLayout;
    private ImageView fullScreenButton;
    private GoogleMap googleMap;
    private CustomEventMapView mapView;
    private FrameLayout mapFrameLayout;
    private Dialog feedbackDialog;
    private MyFontTextView driverNameDialogText;
    private RatingBar ratingBar;
    private MyFontEdittextView reviewEditText;
    private MyFontButton submitFeedbackButton;
    /**
     * Distance unit text built from the intent extra "unit" and appended to the distance on the
     * main screen; the invoice dialog builds its own unit from trip.getUnit() instead.
     */
    private String unitLabel;
    /**
     * Reused list of every point that got a marker; addTripMarkers clears and refills it, then
     * zoomToBounds fits the camera to it.
     */
    private ArrayList<LatLng> routePoints;
    /**
     * Route line options. bindTripDetails creates a fresh one before drawTripRoute appends the
     * reported path points, so points from an earlier response are not carried over.
     */
    private PolylineOptions routePolyline;
    /**
     * Source and destination markers are created on the first call to addTripMarkers and only
     * moved on later calls.
     */
    private Marker destinationMarker;
    private Marker sourceMarker;
    private MyFontTextView tripTagText;
    /**
     * cityType, trip and currencyFormat stay null until a successful detail response.
     * showInvoiceDialog checks trip and cityType before reading them.
     */
    private CityType cityType;
    private Trip trip;
    private NumberFormat currencyFormat;

    /**
     * Places the source pin, the destination pin and one dot pin for each actual stop, collecting
     * their positions in routePoints, then zooms to them. It reads the trip field, so
     * fetchTripDetails must set that field before this runs. Example: a start, an end and two
     * stops with locations give four points in routePoints.
     */
    private void addTripMarkers(LatLng start, LatLng end) {
        routePoints.clear();
        if (start != null) {
            if (sourceMarker == null) {
                // The user pin drawable is turned into a bitmap and tinted with the source pin
                // colour; anchoring at 0.5, 0.5 centres the icon on the point instead of hanging
                // it from its bottom edge.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                        tintBitmap(
                                UiUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.user_pin,
                                        null)),
                                getResources().getColor(R.color.color_source_pin)));
                sourceMarker = googleMap.addMarker(new MarkerOptions().position(start)
                        .title(getResources().getString(R.string.text_from))
                        .icon(icon).anchor(0.5f, 0.5f));
            } else {
                sourceMarker.setPosition(start);
            }

            routePoints.add(start);
        }

        if (end != null) {
            if (destinationMarker == null) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(
                        tintBitmap(
                                UiUtils.drawableToBitmap(ResourcesCompat.getDrawable(getResources(),
                                        R.drawable.destination_pin,
                                        null)),
                                getResources().getColor(R.color.color_destination_pin)));
                destinationMarker = googleMap.addMarker(new MarkerOptions().position(end)
                        .title(getResources().getString(R.string.text_to))
                        .icon(icon).anchor(0.5f, 0.5f));
            } else {
                destinationMarker.setPosition(end);
            }
            routePoints.add(end);
        }

        // Stop markers are not kept in fields, so every call adds a new marker for each stop.
        if (!trip.getActualTripStopAddress().isEmpty()){
            for (TripStopAddresses stopAddresses : trip.getActualTripStopAddress()) {
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(UiUtils.drawableResToBitmap(this, R.drawable.ic_dot_pin));
                // A stop location is read as latitude at index 0 and longitude at index 1; a stop
                // with an empty location list gets no marker and adds no bounds point.
                if (!stopAddresses.getLocation().isEmpty()){
                    LatLng location = new LatLng(stopAddresses.getLocation().get(0), stopAddresses.getLocation().get(1));
                    googleMap.addMarker(new MarkerOptions().position(location)
                            .title(getResources().getString(R.string.text_destination))
                            .icon(icon).anchor(0.5f, 0.5f));
                    routePoints.add(location);
                }
            }
        }
        // Also adds the route polyline, so the line appears only when at least one point was
        // collected.
        zoomToBounds(routePoints);
    }

    /**
     * Fills the trip panel from the response's own trip, which shadows the field of the same name.
     * Calling createRoutePolyline here gives drawTripRoute, which runs right after this, a fresh
     * line to append to.
     */
    private void bindTripDetails(TripHistoryDetailResponse tripDetail) {
        Trip trip = tripDetail.getTrip();
        createRoutePolyline();
        // currencyFormat must already be built from the trip's currency code; onResponse sets it
        // just before calling this method.
        costText.setText(currencyFormat.format(
                trip.getTotal()));
        destinationText.setText(trip.getDestinationAddress());
        sourceText.setText(trip.getSourceAddress());
        // The stop rows are rebuilt from scratch on every bind. Both branches clear the container,
        // so repeated binds never duplicate rows and a trip with no stops shows none.
        if (!trip.getTripStopAddresses().isEmpty()){
            tripStopsLayout.removeAllViews();
            for (int i = 0; i<trip.getTripStopAddresses().size(); i++){
                TripStopAddresses stopAddress = trip.getTripStopAddresses().get(i);
                View tripStopView = LayoutInflater.from(this).inflate(R.layout.layout_trip_stop,tripStopsLayout,false);
                MyFontAutocompleteView tvLocation = tripStopView.findViewById(R.id.acStopLocation);
                tvLocation.setText(stopAddress.getAddress());
                // Each stop row reuses the editable stop layout, so its background is removed, the
                // field is disabled and the clear icon is hidden to make it read-only.
                tvLocation.setBackground(null);
                tvLocation.setEnabled(false);
                ImageView remove = tripStopView.findViewById(R.id.ivClearStopTextMap);
                remove.setVisibility(View.GONE);
                tvLocation.setPadding(0,getResources().getDimensionPixelOffset(R.dimen.activity_margin_register),
                        getResources().getDimensionPixelOffset(R.dimen.dimen_bill_line),
                        getResources().getDimensionPixelOffset(R.dimen.activity_margin_register));

                tripStopsLayout.addView(tripStopView);
            }
        } else {
            tripStopsLayout.removeAllViews();
        }
        tripTimeText.setText(String.format("%s %s",
                parseContent.priceFormat.format(trip.getTotalTime()),
                getResources()
                        .getString(R.string.text_unit_mins)));
        distanceText.setText(String.format("%s %s",
                parseContent.priceFormat.format(
                        trip.getTotalDistance()),
                unitLabel));
        // Starts as the current time so that an unparseable create time still formats; in that
        // case the time and date labels show the present moment.
        Date date = new Date();
        try {
            date = parseContent.isoUtcFormat
                    .parse(trip.getUserCreateTime());
        } catch (ParseException e) {
            LogUtils.logError(
                    TripHistoryDetailActivity.class
                            .getSimpleName(), e);
        }
        createTimeText.setText(parseContent.time12Format
                .format(date));
        setDateLabel(
                parseContent.dateFormat.format(date));
        // The trip id label text is placed directly in front of the unique id, with no space
        // between them.
        tripNumberText
                .setText(String.format(
                        "%s%s",
                        getResources()
                                .getString(
                                        R.string.text_trip_id),
                        trip.getUniqueId()));
        // The rate link shows only when both flags are 0, meaning the driver is not rated yet and
        // the trip was not cancelled.
        if (trip.getIsProviderRated() == 0
                && trip.getIsTripCancelled() == 0) {
            rateLayout.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.GONE);
        }
        // A completed trip takes precedence over a cancellation fee. When neither flag is 1, no
        // invoice button is set on the toolbar.
        if (trip.getIsTripCompleted() == 1) {
            setToolbarButton(getResources().getString(
                    R.string.text_invoice), view -> onInvoiceClick(view));
        } else if (trip.getIsCancellationFee() == 1) {
            setToolbarButton(getResources().getString(
                    R.string.text_invoice), view -> onCancellationInvoiceClick(view));
        }
        // The tag follows the first match in the order 11, 5, 4, 3, 2. A non-empty list with none
        // of these codes falls to the last label, while a null or empty list leaves the tag text
        // untouched.
        if (trip.getBookingType()!=null&&trip.getBookingType().size() > 0){
            if (trip.getBookingType().contains(11)){
                tripTagText.setText(getResources().getString(R.string.txt_airport_premium_lable));
            }else if (trip.getBookingType().contains(5)){
                tripTagText.setText(getResources().getString(R.string.txt_airport_car_park));
            } else if (trip.getBookingType().contains(4)){
                tripTagText.setText(getResources().getString(R.string.txt_rental));
            } else if (trip.getBookingType().contains(3)){
                tripTagText.setText(getResources().getString(R.string.txt_intercity));
            } else if (trip.getBookingType().contains(2)){
                tripTagText.setText(getResources().getString(R.string.txt_schedule));
            } else {
                tripTagText.setText(getResources().getString(R.string.txt_now));
            }
        }
    }

    /**
     * Expects tripDate in parseContent.dateFormat. It compares that string with today's and
     * yesterday's dates formatted the same way, so matching is plain string equality. Other dates
     * become an ordinal day followed by month and year. Example: if dayFormat yields "3",
     * getOrdinalSuffix receives the integer 3.
     */
    private void setDateLabel(String tripDate) {
        Date date = new Date();
        String now = parseContent.dateFormat.format(date);
        Date d;
        if (tripDate.equals(now)) {
            dateText.setText(getResources().getString(
                    R.string.text_today));
        } else if (tripDate.equals(getYesterdayDate())) {
            dateText.setText(getResources().getString(
                    R.string.text_yesterday));
        } else {
            try {
                d = parseContent.dateFormat.parse(tripDate);
                String day = parseContent.dayFormat.format(d);
                // Integer.parseInt assumes dayFormat produces digits only; a non-numeric day would
                // throw NumberFormatException, which this catch does not handle.
                String dateStr = UiUtils.getOrdinalSuffix(Integer
                        .parseInt(day))
                        + " "
                        + parseContent.monthYearFormat
                        .format(d);
                dateText.setText(dateStr);
            } catch (ParseException e) {
                LogUtils.logError("HistoryDetailActivity", e);
            }
        }
    }

    /**
     * Appends the reported path to routePolyline, then places the markers. The markers must come
     * last because the polyline is added to the map inside zoomToBounds, which addTripMarkers
     * calls.
     */
    private void drawTripRoute(TripHistoryDetailResponse response) {
        LatLng latlng;
        // With no path list the line stays empty, but the source and destination markers are still
        // drawn.
        if (response.getStartTripToEndTripLocations()
                != null) {
            final List<List<Double>> latLngsList = response
                    .getStartTripToEndTripLocations();
            // Each inner list is one point, with latitude at index 0 and longitude at index 1.
            for (List<Double> aLatLngsList : latLngsList) {
                latlng = new LatLng(aLatLngsList.get(0),
                        aLatLngsList.get(1));
                routePolyline.add(latlng);
            }
        }
        Trip trip = response.getTrip();
        // Source and destination locations must each hold at least two numbers; both markers are
        // always drawn from them.
        addTripMarkers(new LatLng(trip.getSourceLocation().get(0),
                        trip.getSourceLocation().get(1)),
                new LatLng(trip.getDestinationLocation()
                        .get(0), trip
                        .getDestinationLocation()
                        .get(1)));

    }

    /**
     * Shows the driver's full name and loads the photo from the picture path appended to
     * MapUrls.baseUrl. The image is resized to 200 by 200, and the ellipse drawable fills in while
     * loading and on error.
     */
    private void bindProvider(Provider provider) {
        driverNameText.setText(String.format("%s %s", provider.getFirstName(),
                provider.getLastName()));
        GlideHelper.getGlideRequests(this)
                .load(
                        MapUrls.baseUrl
                                + provider.getPicture())
                .override(200, 200)
                .placeholder(R.drawable.ellipse)
                .error(R.drawable.ellipse)
                .into(driverPhotoView);
    }

    /**
     * Configures the map, then starts the detail request. Fetching from here guarantees the map
     * exists when the response draws markers and the route.
     */
    private void setupMap() {
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        // The map type value is passed straight to the map.
        googleMap.setMapType(3);
        // Returning true consumes the tap, so the map skips its default marker behaviour of
        // opening the info window and moving the camera.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return true;
            }
        });
        googleMap.setOnMapLoadedCallback(TripHistoryDetailActivity::resetMapFlag);
        fetchTripDetails(tripId);
    }

    /**
     * Adds whatever points routePolyline holds at the moment of the call.
     */
    private void addRoutePolyline() {
        googleMap.addPolyline(routePolyline);
    }

    /**
     * The visibility of fromToLayout decides the direction, and all three panels are switched
     * together so they stay in step.
     */
    private void toggleDetails() {
        if (fromToLayout.getVisibility() == View.VISIBLE) {
            detailsLayout.setVisibility(View.GONE);
            fromToLayout.setVisibility(View.GONE);
            timeAndDistanceLayout.setVisibility(View.GONE);
        } else {
            detailsLayout.setVisibility(View.VISIBLE);
            fromToLayout.setVisibility(View.VISIBLE);
            timeAndDistanceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts user_id, token and trip_id under a progress dialog. A valid, successful response
     * stores cityType, trip and currencyFormat, then binds the details, the driver and the route
     * in that order. The progress dialog is dismissed in both callbacks whether or not the body
     * reports success.
     */
    private void fetchTripDetails(String tripId) {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferenceHelper.getUserId());
            object.put("token", preferenceHelper.getSessionToken());
            object.put("trip_id", tripId);
            ApiHelper.getRetrofit().create(ApiService.class)
                    .getTripHistoryDetail(
                            ApiHelper.toJsonBody(object))
                    .enqueue(new Callback<TripHistoryDetailResponse>() {

                        public void onFailure(
                                Call<TripHistoryDetailResponse> call,
                                Throwable t) {
                            LogUtils.logThrowable(
                                    TripHistoryDetailActivity.class
                                            .getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(
                                    TripHistoryDetailActivity.this,
                                    0, t.getMessage());
                        }

                        public void onResponse(
                                Call<TripHistoryDetailResponse> call,
                                Response<TripHistoryDetailResponse> response) {
                            // isResponseValid is checked before body() is used. When it fails, or
                            // when isSuccess is false, nothing is bound and the screen keeps its
                            // empty views.
                            if (parseContent.isResponseValid(response) && response.body().isSuccess()) {
                                cityType = response.body().getTripService();
                                trip = response.body().getTrip();
                                // Must come before bindTripDetails, which formats the total with
                                // this formatter.
                                currencyFormat = currencyFormatter.getCurrencyFormat(trip.getCurrencycode());
                                bindTripDetails(response.body());
                                bindProvider(response.body().getProvider());
                                drawTripRoute(response.body());
                            }
                            UiUtils.dismissProgressDialog();
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("HistoryDetailActivity", e);
        }
    }

    /**
     * Uses the same dateFormat as setDateLabel, so the result can be compared to a trip date as a
     * string.
     */
    private String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return parseContent.dateFormat.format(cal.getTime());
    }

    /**
     * Sends the typed review and the rating, a float read from the RatingBar, for this trip. The
     * rating and review fields belong to the feedback dialog, so that dialog must have been built
     * first.
     */
    private void submitFeedback() {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferenceHelper.getUserId());
            object.put("trip_id", tripId);
            object.put("review",
                    reviewEditText.getText().toString());
            object.put("rating", ratingBar.getRating());
            object.put("token", preferenceHelper.getSessionToken());
            ApiHelper.getRetrofit().create(ApiService.class)
                    .submitRating(
                            ApiHelper.toJsonBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        public void onFailure(
                                Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(
                                    TripHistoryDetailActivity.class
                                            .getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(
                                    TripHistoryDetailActivity.this,
                                    0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            UiUtils.dismissProgressDialog();
                            if (ParseContent.getInstance().isResponseValid(response)) {
                                // The dialog closes on any valid response, even when the server
                                // reports failure. The rate link is hidden only on success, which
                                // stops a second rating from this screen.
                                feedbackDialog.dismiss();
                                if (response.body()
                                        .isSuccess()) {
                                    UiUtils.showToast(
                                            getResources()
                                                    .getString(
                                                            R.string.text_succesfully_rated),
                                            TripHistoryDetailActivity.this);
                                    rateLayout.setVisibility(View.GONE);
                                } else {
                                    UiUtils.showErrorCode(response.body()
                                            .getErrorCode(), TripHistoryDetailActivity.this);
                                }

                            }
                        }

                    });
        } catch (JSONException e) {
            LogUtils.logError("FeedbackFragment", e);
        }
    }

    /**
     * Width is in screen pixels. The colour comes from the app's red path colour resource.
     */
    private void createRoutePolyline() {
        routePolyline = new PolylineOptions();
        routePolyline.color(ResourcesCompat.getColor(getResources(), R.color.color_app_red_path, null));
        routePolyline.width(15f);
    }

    /**
     * Both invoice entry points open the same dialog, and its contents depend only on the stored
     * trip.
     */
    private void onInvoiceClick(View view) {
        showInvoiceDialog();
    }

    private void onCancellationInvoiceClick(View view) {
        showInvoiceDialog();
    }

    /**
     * Static so it can serve as the map-loaded callback through a method reference.
     */
    private static void resetMapFlag() {
        mapInitialized = false;
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected){
            dismissNoInternetDialog();
        }else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        setupMap();
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onBackPressed() {
        // The slide animation is applied after the default back handling finishes the screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
    }

    /**
     * Rebuilds the dialog on each open unless one is already showing. It rebinds ratingBar and
     * reviewEditText, which onClick and submitFeedback read, so the rating starts empty each time.
     * The submit button routes its clicks to this activity's onClick.
     */
    private void showFeedbackDialog() {
        if (feedbackDialog != null
                && feedbackDialog.isShowing())
            return;
        feedbackDialog = new Dialog(this);
        feedbackDialog
                .requestWindowFeature(Window.FEATURE_NO_TITLE);
        feedbackDialog
                .setContentView(R.layout.dialog_feedback_history);
        driverNameDialogText = feedbackDialog
                .findViewById(R.id.tvDriverNameDialog);

        ratingBar = feedbackDialog
                .findViewById(R.id.feedbackDialogRatingBar);
        reviewEditText = feedbackDialog
                .findViewById(R.id.etDialogComment);
        submitFeedbackButton = feedbackDialog
                .findViewById(R.id.btnDialogSubmitFeedback);

        submitFeedbackButton.setOnClickListener(this);
        // Copies the driver name already shown on the screen, so it is blank if the detail
        // response has not bound it yet.
        driverNameDialogText.setText(driverNameText.getText().toString());
        WindowManager.LayoutParams lp = feedbackDialog.getWindow()
                .getAttributes();

        // Full-width window with a transparent background, so only the dialog layout's own shapes
        // are visible.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        feedbackDialog.getWindow().setAttributes(lp);
        feedbackDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        feedbackDialog.show();
    }

    /**
     * Builds a new invoice dialog on every call. The total and its label start hidden and appear
     * only when both trip and cityType are loaded, so before the detail response the dialog shows
     * just its static layout.
     */
    private void showInvoiceDialog() {
        int margin = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        final Dialog invoiceDialog = new Dialog(this);
        invoiceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        invoiceDialog.setContentView(R.layout.fragment_invoice);
        ImageView paymentImageView = invoiceDialog.findViewById(R.id.ivPaymentImage);
        TextView paymentTypeText = invoiceDialog.findViewById(R.id.tvPaymentWith);
        TextView invoiceNumberText = invoiceDialog.findViewById(R.id.tvInvoiceNumber);
        MyFontTextViewMedium tripTypeText = invoiceDialog.findViewById(R.id.tvInvoiceTripType);
        MyFontTextView minFareAppliedText = invoiceDialog.findViewById(R.id.tvInvoiceMinFareApplied);
        TextView tripDistanceText = invoiceDialog.findViewById(R.id.tvInvoiceDistance);
        TextView tripTimeInvoiceText = invoiceDialog.findViewById(R.id.tvInvoiceTripTime);
        RecyclerView invoiceRecyclerView = invoiceDialog.findViewById(R.id.rcvInvoice);
        RecyclerView splitPaymentRecyclerView = invoiceDialog.findViewById(R.id.rcvSplitPaymentUsers);
        CardView cardView = invoiceDialog.findViewById(R.id.cvInvoiceDetails);
        cardView.setRadius(getResources().getDimensionPixelOffset(R.dimen.dimen_address_padding));
        // The card's existing layout params are cast to margin params and changed in place, and
        // requestLayout applies the new margins.
        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) cardView.getLayoutParams());
        layoutParams.setMargins(margin, margin, margin, margin);
        cardView.requestLayout();

        // Nested scrolling is off on both lists so they do not scroll separately inside the
        // dialog's scroll container.
        invoiceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        invoiceRecyclerView.setNestedScrollingEnabled(false);

        splitPaymentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        splitPaymentRecyclerView.setNestedScrollingEnabled(false);

        TextView totalPaymentText = invoiceDialog.findViewById(R.id.tvInvoiceTotal);
        TextView totalPaymentTextLabel = invoiceDialog.findViewById(R.id.tvTotalText);
        totalPaymentText.setVisibility(View.GONE);
        totalPaymentTextLabel.setVisibility(View.GONE);
        invoiceDialog.findViewById(R.id.viewDiv).setVisibility(View.VISIBLE);
        LinearLayout linearLayoutInvoice = invoiceDialog.findViewById(R.id.llInvoiceInfo);
        linearLayoutInvoice.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        linearLayoutInvoice.setElevation(0);
        if (trip != null && cityType != null) {
            String distanceUnit = UiUtils.getUnitString(this, trip.getUnit());
            // The minimum fare note shows only for trip type 0. Its visibility is later passed to
            // getInvoiceItems, so this check also shapes the fare lines.
            if (trip.getIsMinFareUsed() == 1&&trip.getTripType()==0) {
                minFareAppliedText.setVisibility(View.VISIBLE);
                minFareAppliedText.setText(String.format("%s %s %s", getResources()
                        .getString(R.string.start_min_fare),
                        currencyFormat
                                .format(
                                        cityType.getMinFare()),
                        getResources()
                                .getString(R.string.text_applied)));
            }
            // Payment mode 1 shows cash; every other value shows card.
            if (trip.getPaymentMode() == 1) {
                paymentImageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.cash));
                paymentTypeText.setText(getResources()
                        .getString(R.string.text_payment_with_cash));
            } else {
                paymentImageView.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.card));
                paymentTypeText.setText(getResources()
                        .getString(R.string.text_payment_with_card));
            }
            invoiceNumberText.setText(trip.getInvoiceNumber());
            tripDistanceText.setText(String.format("%s %s",
                    ParseContent.getInstance().priceFormat.format(
                            trip.getTotalDistance()), distanceUnit));
            tripTimeInvoiceText
                    .setText(String.format(
                            "%s %s",
                            ParseContent.getInstance().priceFormat
                                    .format(trip.getTotalTime()),
                            getResources().getString(
                                    R.string.text_unit_mins)));
            totalPaymentText.setText(currencyFormat
                    .format(trip.getTotal()));
            totalPaymentText.setVisibility(View.VISIBLE);
            totalPaymentTextLabel.setVisibility(View.VISIBLE);

            // Codes 13, 12 and 11 each show their own label. Any other code shows the fixed price
            // label only when the trip is fixed-fare, and otherwise hides the type line.
            switch (trip.getTripType()) {
                case 13:
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(getResources().getString(R.string.text_city_trip));
                    break;
                case 12:
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(getResources().getString(R.string.text_zone_trip));
                    break;
                case 11:
                    tripTypeText.setVisibility(View.VISIBLE);
                    tripTypeText.setText(getResources().getString(R.string.text_airport_trip));
                    break;
                default:
                    if (trip.isFixedFare()){
                        tripTypeText.setVisibility(View.VISIBLE);
                        tripTypeText.setText(getResources().getString(R.string.text_fixed_price));
                    }else {
                        tripTypeText.setVisibility(View.GONE);
                    }
            }
            // The fare lines come from parseContent.getInvoiceItems, formatted with the trip's
            // currency format.
            InvoiceAdapter adapter = new InvoiceAdapter(parseContent.getInvoiceItems(this,trip,cityType,currencyFormat,minFareAppliedText.getVisibility() == View.VISIBLE));
            invoiceRecyclerView.setAdapter(adapter);
            // The split payment rows use the trip's currency string; both row callbacks are left
            // empty on this screen.
            splitPaymentRecyclerView.setAdapter(new SplitPaymentRequestAdapter(this, trip.getSplitPaymentUsers(),trip.getCurrency()) {
                @Override
                public void onActionClick(int selectedPosition) {

                }

                @Override
                public void onStatusClick(int selectedPosition) {

                }
            });
        }
        WindowManager.LayoutParams lp = invoiceDialog.getWindow()
                .getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        invoiceDialog.getWindow().setAttributes(lp);
        invoiceDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        invoiceDialog.show();
    }

    /**
     * Asks the server to email this trip's invoice and reports the result with a toast on success
     * or the server's error code otherwise.
     */
    private void mailInvoice() {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", preferenceHelper.getUserId());
            object.put("trip_id", tripId);
            object.put("token", preferenceHelper.getSessionToken());
            ApiHelper.getRetrofit().create(ApiService.class)
                    .mailInvoice(
                            ApiHelper.toJsonBody(object))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        public void onFailure(
                                Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(
                                    TripHistoryDetailActivity.class
                                            .getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(
                                    TripHistoryDetailActivity.this,
                                    0, t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                               Response<IsSuccessResponse> response) {
                            UiUtils.dismissProgressDialog();
                            if (ParseContent.getInstance().isResponseValid(response)) {
                                if (response.body()
                                        .isSuccess()) {
                                    UiUtils.showToast(
                                            getResources()
                                                    .getString(
                                                            R.string.text_invoice_send),
                                            TripHistoryDetailActivity.this);
                                } else {
                                    UiUtils.showErrorCode(response.body()
                                            .getErrorCode(), TripHistoryDetailActivity.this);
                                }

                            }
                        }

                    });
        } catch (JSONException e) {
            LogUtils.logError("FeedbackFragment", e);
        }
    }

    /**
     * Fits the camera to every collected point. An empty list leaves both the camera and the
     * polyline untouched, because the polyline is only added inside this check.
     */
    private void zoomToBounds(ArrayList<LatLng> points) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int size = points.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                builder.include(points.get(i));
            }

            final LatLngBounds bounds = builder.build();
            // 180 px padding around the bounds
            final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 180);
            // The camera is animated instead of moved, so it glides to the new bounds.
            googleMap.animateCamera(cu);
            addRoutePolyline();
        }
    }


    /**
     * Dispatches clicks by view id. A rating of 0 only shows a prompt, so no rating request is
     * sent until at least one star is chosen.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.llHistoryRate) {
            showFeedbackDialog();
        } else if (id == R.id.llMailInvoice) {
            mailInvoice();
        } else if (id == R.id.btnDialogSubmitFeedback) {
            // ratingBar is set only when the feedback dialog is built. Its submit button is the
            // only source of this id, so the field is filled by the time this runs.
            if (ratingBar.getRating() != 0) {
                submitFeedback();
            } else {
                UiUtils.showToast(
                        getResources().getString(R.string.msg_give_ratting),
                        TripHistoryDetailActivity.this);
            }
        } else if (id == R.id.ivFullScreen) {
            toggleDetails();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history_detail);
        initToolbar();
        setToolbarTitle(getResources().getString(
                R.string.text_trip_history_detail));
        // Without extras, tripId and unitLabel stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tripId = bundle.getString("trip_id");
            unitLabel = UiUtils.getUnitString(this, bundle.getInt("unit"));
        }
        mapFrameLayout = findViewById(R.id.mapFrameLayout);
        mapView = findViewById(R.id.mapView);
        // The map arrives later through onMapReady, which is what starts the data request.
        mapView.getMapAsync(this);

        timeAndDistanceLayout = findViewById(R.id.llTimeAndDistance);
        costText = findViewById(R.id.tvHistoryDetailCost);

        destinationText = findViewById(R.id.tvFareDest);
        tripTimeText = findViewById(R.id.tvHistoryDetailTripTime);
        distanceText = findViewById(R.id.tvHistoryDetailDistance);
        createTimeText = findViewById(R.id.tvHistoryTripCreateTime);
        sourceText = findViewById(R.id.tvFareSrc);
        dateText = findViewById(R.id.tvHistoryDetailDate);
        driverNameText = findViewById(R.id.tvHistoryDetailDriverName);
        driverPhotoView = findViewById(R.id.ivHistoryDetailPhotoDialog);
        tripNumberText = findViewById(R.id.tvHistoryTripNumber);
        rateLayout = findViewById(R.id.llHistoryRate);
        detailsLayout = findViewById(R.id.llDetails);
        fromToLayout = findViewById(R.id.llFromAndTo);
        fullScreenButton = findViewById(R.id.ivFullScreen);
        tripTagText = findViewById(R.id.tvTripTag);

        fullScreenButton.setOnClickListener(this);
        routePoints = new ArrayList<>();
        rateLayout.setOnClickListener(this);
        tripNumberText.setOnClickListener(this);
        // MapView needs these lifecycle calls passed through to it. This one is matched by the
        // calls in onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);

        mapFrameLayout.getLocationOnScreen(mapOffset);

        tripStopsLayout = findViewById(R.id.llTripStops);

        mailInvoiceLayout = findViewById(R.id.llMailInvoice);
        mailInvoiceLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are registered again on every resume so this screen receives request and
        // connectivity callbacks while it is in front.
        setRequestListener(this);
        setConnectivityListener(this);
        mapView.onResume();
    }
}
