/*
 * Shows a list of booked trips, one row per trip, with the date, time, pickup address and a tag
 * for the booking type. Each row is filled by bindTrip, which parses the trip's scheduled start
 * time from the server, shifts it into the trip's own time zone and formats it. A tap on the
 * cancel icon or the detail area is turned into the row's current position and passed to
 * onCancelTrip or onTripClick, which a subclass must provide. The three date formatters are shared
 * by all rows, so bindTrip sets their zone again on every bind.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.BookingActivity;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BookingAdapter extends RecyclerView.Adapter {

    /**
     * Holds Trip objects, each read by a cast. The reference is kept as given, so the caller's
     * list and this adapter stay the same list.
     */
    private final ArrayList trips;
    private BookingActivity activity;
    /**
     * Built with the device locale. Their zone is set to UTC inside bindTrip before each use, not
     * here.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat dayFormat;

    public BookingAdapter(ArrayList trips, BookingActivity activity) {
        this.trips = trips;
        this.timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        this.monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        this.dayFormat = new SimpleDateFormat("d", Locale.getDefault());
        this.activity = activity;
    }

    private void handleTripClick(BookingViewHolder holder, View v) {
        // The position is read when the click happens, not when the row is bound, so a row that
        // has moved since binding reports where it is now. While a row is being removed the
        // position is NO_POSITION, and the click is ignored.
        int position = holder.getAbsoluteAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onTripClick(position);
        }
    }

    private void handleCancelClick(BookingViewHolder holder, View v) {
        int position = holder.getAbsoluteAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            onCancelTrip(position);
        }
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public BookingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_booking_trip, parent, false);
        return new BookingViewHolder(view);
    }

    public void bindTrip(BookingViewHolder holder, int position) {

        try {
            // If the time string cannot be parsed, the catch at the end logs the error and none of
            // the later steps in this method run for that row.
            Date time = ParseContent.getInstance().isoUtcFormat
                    .parse(((Trip) trips.get(position)).getServerStartTimeForSchedule());
            TimeZone timezone = TimeZone.getTimeZone(((Trip) trips.get(position)).getTimezone());
            if (time != null) {
                // shift by the trip's zone offset, then format as UTC to show the trip's local time
                time.setTime(time.getTime() + timezone.getOffset(time.getTime()));
                // For example, 10:00 UTC in a zone at +05:30 becomes 15:30 after the shift, and
                // formatting in UTC then shows 3:30 PM. getOffset is given the instant itself, so
                // daylight saving is included.
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // The "d" pattern gives the day without padding, from 1 to 31. That value is
                // parsed back to an int for UiUtils.getOrdinalSuffix, and the result goes in front
                // of the month and year.
                String dayInString = UiUtils.getOrdinalSuffix(Integer.parseInt(dayFormat.format(time)));
                holder.dateText.setText(String.format("%s %s", dayInString, monthFormat.format(time)));
                holder.timeText.setText(timeFormat.format(time));
            }
            holder.addressText.setText(((Trip) trips.get(position)).getSourceAddress());
            // Both listeners capture the holder, not the position, so a recycled holder gets new
            // listeners that look up the position again at click time.
            holder.cancelButton.setOnClickListener(v -> handleCancelClick(holder, v));
            holder.detailLayout.setOnClickListener(v -> handleTripClick(holder, v));
            // The codes are tested in the order 11, 5, 4, 3, 2, and the first match wins. For
            // example, a list of [2, 11] shows the airport premium label. A non-empty list with
            // none of these codes shows the "now" label.
            if(((Trip) trips.get(position)).getBookingType().size() > 0) {
                if (((Trip) trips.get(position)).getBookingType().contains(11)) {
                    holder.tripTag.setText(activity.getResources().getString(R.string.txt_airport_premium_lable));
                } else if (((Trip) trips.get(position)).getBookingType().contains(5)) {
                    holder.tripTag.setText(activity.getResources().getString(R.string.txt_airport_car_park));
                } else if (((Trip) trips.get(position)).getBookingType().contains(4)) {
                    holder.tripTag.setText(activity.getResources().getString(R.string.txt_rental));
                } else if (((Trip) trips.get(position)).getBookingType().contains(3)) {
                    holder.tripTag.setText(activity.getResources().getString(R.string.txt_intercity));
                } else if (((Trip) trips.get(position)).getBookingType().contains(2)) {
                    holder.tripTag.setText(activity.getResources().getString(R.string.txt_schedule));
                } else {
                    holder.tripTag.setText(activity.getResources().getString(R.string.txt_now));
                }
            } else {
                // Clears the tag so that a recycled row does not keep the label from the trip it
                // showed before.
                holder.tripTag.setText("");
            }
        } catch (ParseException ex) {
            LogUtils.logError(BookingAdapter.class.getSimpleName(), ex);
        }
    }

    /**
     * Receives the adapter position of the tapped row. The subclass decides what cancelling means,
     * and whether the list must be changed and notified afterwards.
     */
    public abstract void onCancelTrip(int position);

    public abstract void onTripClick(int position);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which builds only BookingViewHolder, so this
        // cast always matches.
        bindTrip((BookingViewHolder) holder, position);
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding a row does no
     * findViewById calls.
     */
    protected static class BookingViewHolder extends RecyclerView.ViewHolder {

        MyFontTextView dateText;
        MyFontTextView addressText;
        MyFontTextView timeText;
        ImageView cancelButton;
        LinearLayout detailLayout;
        MyFontTextView tripTag;

        public BookingViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tvBookingDate);
            addressText = view.findViewById(R.id.tvBookingAddress);
            timeText = view.findViewById(R.id.tvBookingTime);
            cancelButton = view.findViewById(R.id.btnTripCancel);
            detailLayout = view.findViewById(R.id.llTripDetail);
            tripTag = view.findViewById(R.id.tvTripTag);
        }
    }
}
