/*
 * Shows the rider's trip history, with date header rows mixed in among the trip rows. The caller
 * passes the list and a set of positions that are headers. A header row is also an entry in that
 * list, and its label comes from that entry's creation time. getItemViewType gives type 1 to
 * positions in the set and type 0 to the rest. onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills in either the trip's driver, cost, time, cancel status, photo and booking
 * tag, or a label of Today, Yesterday, or day with month and year. Tapping a completed trip opens
 * its detail screen.
 */
package app.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.TripHistoryActivity;
import com.jalnoria.eber.TripHistoryDetailActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.TripHistory;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.CurrencyFormatter;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.MapUrls;
import com.jalnoria.eber.utils.UiUtils;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

public class TripHistoryAdapter extends RecyclerView.Adapter {

    private final TripHistoryActivity activity;
    private final ArrayList trips;
    /**
     * Positions in trips that should show as headers. They are checked with contains on each boxed
     * position, so the caller must keep them matched to the list's indexes whenever the list
     * changes.
     */
    private final TreeSet dateHeaderPositions;
    private final SimpleDateFormat dateFormat;
    private final CurrencyFormatter currencyFormatter;

    public TripHistoryAdapter(
            TripHistoryActivity activity,
            ArrayList trips,
            TreeSet dateHeaderPositions) {
        this.activity = activity;
        this.trips = trips;
        this.dateHeaderPositions = dateHeaderPositions;
        // Taken from the activity's parseContent and shared with it. Days are compared as strings
        // formatted by this same formatter.
        dateFormat = activity.parseContent.dateFormat;
        currencyFormatter = CurrencyFormatter.getInstance();
    }

    /**
     * Takes the device clock, steps back one calendar day and formats the result like a trip date,
     * so the two strings can be compared directly.
     */
    private String getYesterdayString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Only these three values are sent in the intent, so the receiving screen must read them using
     * these same keys.
     */
    private void openTripDetail(String tripId, int unit, String currency) {
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        intent.putExtra("trip_id", tripId);
        intent.putExtra("unit", unit);
        intent.putExtra("currency", currency);
        activity.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    // 1 = date header row, 0 = trip row
    @Override
    public int getItemViewType(int position) {
        // For example, with a set of {0, 3}, positions 0 and 3 are headers and positions 1, 2 and
        // 4 are trips.
        if (dateHeaderPositions.contains(position)) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Only type 0 gets a trip row. Any other type gets the header layout.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_trip_history, parent, false);
            return new TripHistoryViewHolder(view);
        }

        view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_history_date, parent, false);

        return new DateHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read for both kinds of row. A header uses only this entry's getUserCreateTime.
        TripHistory model = (TripHistory) trips.get(position);

        if (holder instanceof TripHistoryViewHolder) {

            TripHistoryViewHolder tripViewHolder = (TripHistoryViewHolder) holder;

            // A formatter is picked for each row from that trip's currency code, so rows in
            // different currencies format differently.
            NumberFormat formatter =
                    currencyFormatter.getCurrencyFormat(model.getCurrencycode());

            // Both names must be present to show the driver. If either is null, the no-driver text
            // is shown instead.
            if (model.getFirstName() != null && model.getLastName() != null) {
                tripViewHolder.driverName
                        .setText(String.format("%s %s", model.getFirstName(),
                                model.getLastName()));
                } else {
                tripViewHolder.driverName
                        .setText(activity.getResources().getString(R.string.text_no_driver));
            }
            tripViewHolder.tripCost.setText(formatter.format(model.getTotal()));

            try {
                // If the time cannot be parsed, the error is logged and the time text is left as
                // it was, which on a recycled row is the previous trip's time.
                Date date = ParseContent.getInstance().isoUtcFormat.parse(model.getUserCreateTime());
                if (date != null) {
                    tripViewHolder.tripTime.setText(ParseContent.getInstance().time12Format.format(date));
                }
            } catch (ParseException ex) {
                LogUtils.logError(TripHistoryAdapter.class.getSimpleName(), ex);
            }

            // The user check comes before the provider check. Any other cancelled trip, with
            // neither flag set to 1, is shown as cancelled by the admin.
            if (model.getIsTripCancelled() == 1) {
                if (model.getIsTripCancelledByUser() == 1) {
                    tripViewHolder.canceledBy
                            .setText(activity
                                    .getResources()
                                    .getString(R.string.text_you_canceled_by_user));
                    tripViewHolder.canceledBy.setVisibility(View.VISIBLE);
                } else if (model.getIsTripCancelledByProvider() == 1) {
                    tripViewHolder.canceledBy
                            .setText(activity
                                    .getResources()
                                    .getString(R.string.text_you_canceled_by_provider));
                    tripViewHolder.canceledBy.setVisibility(View.VISIBLE);
                } else {
                    tripViewHolder.canceledBy
                            .setText(activity
                                    .getResources()
                                    .getString(R.string.text_you_canceled_by_admin));
                    tripViewHolder.canceledBy.setVisibility(View.VISIBLE);
                }
            } else {
                // Cleared and hidden so that a recycled row does not keep a cancel message from an
                // earlier trip.
                tripViewHolder.canceledBy.setText("");
                tripViewHolder.canceledBy.setVisibility(View.GONE);
            }

            // The picture path is appended to MapUrls.baseUrl. The ellipse drawable shows while
            // loading and if loading fails, and override decodes the image at 200 by 200 pixels.
            GlideHelper.getGlideRequests(activity)
                    .load(MapUrls.baseUrl + model.getPicture())
                    .error(R.drawable.ellipse)
                    .override(200, 200)
                    .placeholder(R.drawable.ellipse)
                    .into(tripViewHolder.driverPhoto);

            // The highest matching code wins, in order 11, 5, 4, 3, 2; a non-empty list with none
            // of them shows the default label. A null or empty list shows no tag.
            if(model.getBookingType() != null && model.getBookingType().size() > 0) {
                if (model.getBookingType().contains(11)) {
                    tripViewHolder.tripTag.setText(activity.getResources().getString(R.string.txt_airport_premium_lable));
                } else if (model.getBookingType().contains(5)) {
                    tripViewHolder.tripTag.setText(activity.getResources().getString(R.string.txt_airport_car_park));
                } else if (model.getBookingType().contains(4)) {
                    tripViewHolder.tripTag.setText(activity.getResources().getString(R.string.txt_rental));
                } else if (model.getBookingType().contains(3)) {
                    tripViewHolder.tripTag.setText(activity.getResources().getString(R.string.txt_intercity));
                } else if (model.getBookingType().contains(2)) {
                    tripViewHolder.tripTag.setText(activity.getResources().getString(R.string.txt_schedule));
                } else {
                    tripViewHolder.tripTag.setText(activity.getResources().getString(R.string.txt_now));
                }
            } else {
                tripViewHolder.tripTag.setText("");
            }
        } else {

            DateHeaderViewHolder dateViewHolder = (DateHeaderViewHolder) holder;
            // Today's date is formatted with the same formatter as the trip date, so both can be
            // compared as strings.
            Date date = new Date();
            String todayString = dateFormat.format(date);
            // These start as now and empty. If parsing throws, tripDate stays at the current time
            // and the label falls through to the last branch.
            Date tripDate = new Date();
            String tripDateString = "";

            try {
                tripDate = ParseContent.getInstance().isoUtcFormat.parse(model.getUserCreateTime());
                if (tripDate != null) {
                    tripDateString = dateFormat.format(tripDate);
                }
            } catch (ParseException ex) {
                LogUtils.logError(TripHistoryAdapter.class.getSimpleName(), ex);
            }

            // Checked in order: today first, then yesterday, then the full day with month and
            // year. A null tripDate leaves the label unchanged.
            if (tripDateString.equals(todayString)) {
                dateViewHolder.dateSeparator.setText(activity.getString(R.string.text_today));
            } else if (tripDateString.equals(getYesterdayString())) {
                dateViewHolder.dateSeparator.setText(activity.getString(R.string.text_yesterday));
            } else if (tripDate != null) {
                // The day and month-year formatters come from the activity's parseContent, the
                // same shared object that dateFormat comes from.
                String ordinalDay = UiUtils.getOrdinalSuffix(Integer.parseInt(activity.parseContent.dayFormat.format(tripDate)));
                dateViewHolder.dateSeparator.setText(String.format("%s %s", ordinalDay, activity.parseContent.monthYearFormat.format(tripDate)));
            }
        }
    }

    private class TripHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView driverName;
        TextView tripCost;
        TextView tripTime;
        TextView canceledBy;
        ImageView driverPhoto;
        LinearLayout container;
        MyFontTextView tripTag;

        public TripHistoryViewHolder(View itemView) {
            super(itemView);
            driverName = itemView.findViewById(R.id.tvHistoryDriverName);
            tripCost = itemView.findViewById(R.id.tvHistoryTripCost);
            tripTime = itemView.findViewById(R.id.tvHistoryTripTime);
            canceledBy = itemView.findViewById(R.id.tvCanceledBy);
            driverPhoto = itemView.findViewById(R.id.ivDriverPhotoDialog);
            container = itemView.findViewById(R.id.llHistory);
            tripTag = itemView.findViewById(R.id.tvTripTag);
            // Only the container is listened to, and onClick checks for its id again.
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llHistory) {
                int position = getAbsoluteAdapterPosition();
                // Only rows with getIsTripCompleted equal to 1 open the detail screen. Taps on
                // other trips, or during a removal when the position is NO_POSITION, do nothing.
                if (position != RecyclerView.NO_POSITION && ((TripHistory) trips
                        .get(position))
                        .getIsTripCompleted() == 1) {
                    openTripDetail(((TripHistory) trips.get(position))
                            .getTripId(), ((TripHistory) trips.get(position)).getUnit(),
                            ((TripHistory) trips.get(position)).getCurrency());
                }
            }
        }
    }

    /**
     * Holds only the label, and is filled in the header branch of onBindViewHolder.
     */
    private static class DateHeaderViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView dateSeparator;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            dateSeparator = itemView.findViewById(R.id.tvDateSeparator);
        }
    }
}
