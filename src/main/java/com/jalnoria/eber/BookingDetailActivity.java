/*
 * Shows one scheduled trip, passed in the launching Intent as a parcelable Trip. The toolbar title
 * carries the trip number, the addresses fill their views and the schedule time is shown as a long
 * date plus 12-hour time. The back arrow only returns, and connectivity changes show or hide the
 * no-internet dialog.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.utils.LogUtils;

import java.util.Date;

/**
 * A scheduled trip from My bookings: its number, pickup time and addresses. The trip itself comes
 * in the extra "trip_id".
 */
public class BookingDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_detail);
        initToolbar();
        // The extra named trip_id holds the whole Trip object, not an id. It must be present,
        // since the next line reads from it without a null check.
        Trip trip = getIntent().getParcelableExtra("trip_id");
        // The label and the unique id are concatenated with no separator, so any spacing has to
        // come from the string resource.
        setToolbarTitle(getString(R.string.text_trip_number) + trip.getUniqueId());
        ((TextView) findViewById(R.id.tvBookingSource)).setText(trip.getSourceAddress());
        ((TextView) findViewById(R.id.tvBookingDestination)).setText(trip.getDestinationAddress());
        try {
            // parseContent comes from BaseActivity. Any failure here is caught and logged,
            // including a missing schedule time, and the time view then stays as the layout left
            // it.
            Date time = parseContent.isoUtcFormat.parse(trip.getServerStartTimeForSchedule());
            ((TextView) findViewById(R.id.tvBookingTime)).setText(parseContent.longDateFormat.format(time) + " "
                    + parseContent.time12Format.format(time));
        } catch (Exception e) {
            LogUtils.logError(className, e);
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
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
        // Registered on each resume so this screen, rather than one behind it, receives
        // connectivity and request events.
        setConnectivityListener(this);
        setRequestListener(this);
    }
}
