/*
 * Lists the rider's scheduled trips. Above them, a card shows the current trip while a driver has
 * accepted it and it is neither ended nor cancelled. onCreate fetches the scheduled trips
 * asynchronously, and when they arrive the adapter is built over the shared trips list and the
 * list is shown. Cancelling a row takes two calls: the row position is remembered, cancellation
 * reasons are fetched and shown in a dialog, and the chosen reason is posted with the trip id. On
 * success, the remembered position is removed from the list. Tapping a row opens a detail screen
 * and passes the Trip object itself as a Parcelable extra.
 */
package com.jalnoria.eber;

import app.adapters.BookingAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.CancelReasonDialog;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.responsemodels.CancelTripResponse;
import com.jalnoria.eber.models.responsemodels.CancellationReasonResponse;
import com.jalnoria.eber.models.responsemodels.SchedulesTripResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class contain list of all booking and ongoing trip
 */
public class BookingActivity extends BaseActivity {

    private RecyclerView tripsRecyclerView;
    private CardView ongoingTripCard;
    private MyFontTextView ongoingTripName, ongoingTripAddress, ongoingTripStatus;
    private MyTitleFontTextView noItemText;
    private BookingAdapter tripsAdapter;
    /**
     * Created empty in onCreate and filled by fetchScheduledTrips; the adapter and both row
     * callbacks index into this same list.
     */
    private ArrayList trips;
    /**
     * Set by the row callbacks before a cancel or an open, and read by cancelTrip's success
     * handler to know which row to remove.
     */
    private int selectedTripPosition;
    /**
     * Kept so that a second reasons dialog is not opened while one is showing; reset to null when
     * it is dismissed.
     */
    private CancelReasonDialog cancelReasonDialog;


    /**
     * Final step of a cancellation, called from the reasons dialog with the trip id captured when
     * the row was tapped.
     */
    private void cancelTrip(String tripId, String reason) {
        UiUtils.showProgressDialog(this);

        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("user_id", preferenceHelper.getUserId());
            requestParams.put("trip_id", tripId);
            requestParams.put("cancel_reason", reason);
            requestParams.put("token", preferenceHelper.getSessionToken());
            ApiService service = ApiHelper.getRetrofit().create(ApiService.class);
            Call<CancelTripResponse> cancelTripResponseCall = service.cancelTrip(ApiHelper.toJsonBody(requestParams));
            cancelTripResponseCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (parseContent.isResponseValid(response)) {
                        UiUtils.dismissProgressDialog();
                        CancelTripResponse cancelTripResponse = (CancelTripResponse) response.body();
                        if (cancelTripResponse.isSuccess()) {

                            // Removal is by the stored index: cancelling row 2 of 5 leaves 4 rows,
                            // and when the last one goes the empty label replaces the list.
                            trips.remove(selectedTripPosition);
                            tripsAdapter.notifyDataSetChanged();
                            if (trips.isEmpty()) {
                                setTripListVisible(false);
                            }

                        } else {
                            UiUtils.showErrorCode(cancelTripResponse.getErrorCode(), BookingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(BookingActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BookingActivity.this, 0, t.getMessage());
                }
            });


        } catch (JSONException e) {
            LogUtils.logError("BookingActivity", e);
        }
    }

    /**
     * Only a dialog that exists and is showing gets dismissed and its reference dropped; otherwise
     * nothing changes.
     */
    private void dismissCancelReasonDialog() {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing()) {
            cancelReasonDialog.dismiss();
            cancelReasonDialog = null;
        }
    }


    /**
     * tripId is not part of this request; it is only carried through to showCancelReasons for the
     * later cancel call.
     */
    private void fetchCancelReasons(String tripId) {
        UiUtils.showProgressDialog(this);
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("token", preferenceHelper.getSessionToken());
            requestParam.put("provider_id", preferenceHelper.getUserId());
            requestParam.put("user_type", 1);
            requestParam.put("lang", preferenceHelper.getLanguageCode());
            ApiService service = ApiHelper.getRetrofit().create(ApiService.class);
            service.getCancelReasons(ApiHelper.toJsonBody(requestParam)).enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        // The Callback is untyped, so the body is cast to
                        // CancellationReasonResponse each time it is read.
                        if (Objects.requireNonNull((CancellationReasonResponse) response.body()).isSuccess()) {
                            showCancelReasons(((CancellationReasonResponse) response.body())
                                    .getReasons(), tripId);

                        } else {
                            UiUtils.showErrorCode(((CancellationReasonResponse) response.body())
                                    .getErrorCode(), BookingActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BookingActivity.this, 0, t.getMessage());
                }
            });


        } catch (Exception e) {
            LogUtils.logError(className, e);
        }
    }

    /**
     * Called once from onCreate. On success it appends the trips and builds a new adapter whose
     * two row callbacks close over this activity's list and selectedTripPosition.
     */
    private void fetchScheduledTrips() {
        UiUtils.showProgressDialog(this);
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("user_id", preferenceHelper.getUserId());
            requestParams.put("token", preferenceHelper.getSessionToken());
            ApiService service = ApiHelper.getRetrofit().create(ApiService.class);
            Call<SchedulesTripResponse> scheduledTripResponseCall = service.getScheduledTrips(ApiHelper.toJsonBody(requestParams));
            scheduledTripResponseCall.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    if (parseContent.isResponseValid(response)) {
                        UiUtils.dismissProgressDialog();
                        SchedulesTripResponse scheduledTripResponse = (SchedulesTripResponse) response.body();
                        if (scheduledTripResponse.isSuccess()) {
                            // Results are appended to the list created in onCreate, which starts
                            // empty.
                            trips.addAll(scheduledTripResponse.getScheduledTrips());
                            tripsAdapter = new BookingAdapter(trips, BookingActivity.this) {
                                @Override
                                public void onCancelTrip(int position) {
                                    // The position is stored before the reasons request, so that
                                    // cancelTrip's success handler can later remove this row.
                                    selectedTripPosition = position;
                                    String tripId = ((Trip) trips.get(position)).getId();
                                    fetchCancelReasons(tripId);
                                }

                                @Override
                                public void onTripClick(int position) {
                                    selectedTripPosition = position;
                                    Intent intent = new Intent(BookingActivity.this, BookingDetailActivity.class);
                                    // The whole Trip is passed as a Parcelable extra under the key
                                    // trip_id.
                                    intent.putExtra("trip_id", (Parcelable) trips.get(position));
                                    startActivity(intent);
                                }
                            };
                            tripsRecyclerView.setAdapter(tripsAdapter);
                            setTripListVisible(true);
                        } else {
                            // An unsuccessful answer shows the empty label in place of the list.
                            setTripListVisible(false);
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(BookingActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(BookingActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("BookingActivity", e);
        }
    }


    /**
     * Returns at once if a reasons dialog is already showing, so repeated taps cannot stack
     * dialogs.
     */
    private void showCancelReasons(List reasons, String tripId) {
        if (cancelReasonDialog != null && cancelReasonDialog.isShowing())
            return;

        cancelReasonDialog = new CancelReasonDialog(this, reasons, null) {
            @Override
            public void onReasonSelected(String reason) {
                // Sends the chosen reason together with the tripId captured from the row, then
                // closes the dialog.
                cancelTrip(tripId, reason);
                dismissCancelReasonDialog();
            }

            @Override
            public void onCancelClick() {
                dismissCancelReasonDialog();
            }
        };
        // A dialog is shown only while the activity is not finishing, because showing one on a
        // finishing activity can fail with a window error.
        if (!isFinishing())
            cancelReasonDialog.show();

    }

    /**
     * Maps the provider status to a label: 1 accepted, 2 driver started, 4 arrived, 6 trip
     * started, 9 completed. Any other value leaves the text as it was; for example, status 3
     * changes nothing.
     */
    private void showProviderStatus(int status) {
        switch (status) {
            case 1:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_accepted));
                break;
            case 2:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_started));
                break;
            case 4:
                ongoingTripStatus.setText(getResources().getString(R.string.text_driver_arrvied));
                break;
            case 6:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_started));
                break;
            case 9:
                ongoingTripStatus.setText(getResources().getString(R.string.text_trip_completed));
                break;
        }
    }

    /**
     * True shows the list and hides the empty label, and false does the reverse, so exactly one of
     * the two is visible.
     */
    private void setTripListVisible(boolean visibleStatus) {
        if (visibleStatus) {
            tripsRecyclerView.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        } else {
            tripsRecyclerView.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ongoing card and its name label are always shown or hidden together.
     */
    private void setOngoingTripVisible(boolean visibleStatus) {
        if (visibleStatus) {
            ongoingTripName.setVisibility(View.VISIBLE);
            ongoingTripCard.setVisibility(View.VISIBLE);
        } else {
            ongoingTripName.setVisibility(View.GONE);
            ongoingTripCard.setVisibility(View.GONE);
        }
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
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after the normal back handling; toolbar navigation and the
        // ongoing-trip card both end up here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the ongoing trip card leaves this screen the same way the back button does.
            case R.id.cvOngoingTrip:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_my_booking));
        tripsRecyclerView = findViewById(R.id.rcvBooking);
        ongoingTripCard = findViewById(R.id.cvOngoingTrip);
        ongoingTripCard.setOnClickListener(this);
        ongoingTripName = findViewById(R.id.tvOngoingTrip);
        ongoingTripAddress = findViewById(R.id.tvOngoingTripAddress);
        ongoingTripStatus = findViewById(R.id.tvOngoingTripStatus);
        ongoingTripName = findViewById(R.id.tvOngoingTrip);
        noItemText = findViewById(R.id.tvNoItemBooking);
        trips = new ArrayList<>();
        tripsRecyclerView.setLayoutManager(new LinearLayoutManager(BookingActivity.this));

        // The fetch is asynchronous, so the list is hidden right after this call and stays hidden
        // until a successful answer shows it.
        fetchScheduledTrips();
        setTripListVisible(false);

        // For example, accepted 1, ended 0 and cancelled 0 show the card with the source address
        // and status label, while an ended trip hides it.
        if (currentTrip.getIsProviderAccepted() == 1
                && currentTrip.getIsTripEnd() == 0
                && currentTrip.getIsTripCanceled() == 0) {
            setOngoingTripVisible(true);
            int providerStatus = currentTrip.getIsProviderStatus();
            ongoingTripAddress.setText(currentTrip.getSrcAddress());
            showProviderStatus(providerStatus);
        } else {
            setOngoingTripVisible(false);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }


    @Override
    public void onNavigationClick() {
        onBackPressed();
    }


}
