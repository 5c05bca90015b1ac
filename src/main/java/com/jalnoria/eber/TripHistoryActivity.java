/*
 * Shows the rider's trip history as a list grouped under one header per day, loaded from the
 * server one page at a time and optionally limited to a chosen date range. Two date pickers fill
 * fromDate, toDate and their labels. The search button and the end-of-list scroll listener both
 * call fetchTripHistory, which posts the user id, token, dates and page number. On success it
 * appends that page to allTrips and regroups every trip into displayItems and headerPositions. The
 * adapter is built once from those two collections and later only notified, so they are cleared
 * and refilled in place, never replaced.
 */
package com.jalnoria.eber;

import app.adapters.TripHistoryAdapter;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.datamodels.TripHistory;
import com.jalnoria.eber.models.responsemodels.TripHistoryResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.ImageFileHelper;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.UiUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TripHistoryActivity extends BaseActivity  {

    private RecyclerView historyRecyclerView;
    private TripHistoryAdapter adapter;
    private MyTitleFontTextView noItemText;
    public ImageFileHelper imageFileHelper;
    private TextView fromDateText, toDateText;
    private LinearLayout fromDateLayout, toDateLayout;
    private ImageView searchButton;
    /**
     * Today's day, month and year, captured once in onCreate; both pickers open on this date, and
     * picking a date does not change these fields.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;
    /**
     * Scratch calendar shared by both date-set handlers, which clear it before setting a day; the
     * toolbar refresh sets it back to now.
     */
    private Calendar calendar;
    private DatePickerDialog.OnDateSetListener fromDateListener,toDateListener;

    /**
     * Set to true by the date-set handlers; nothing in this class sets them back to false.
     */
    private boolean fromDateSelected;
    private boolean toDateSelected;
    /**
     * The chosen from-day in milliseconds, used as the to-picker's minimum date; the refresh
     * action sets it to 0.
     */
    private long fromMillis;
    /**
     * Midnight of the chosen days. fetchTripHistory formats these fields as yyyy-MM-dd for the
     * request, not the label text.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Distinct trip days in the order of each day's first trip in allTrips; rebuilt on every
     * regroup.
     */
    private ArrayList uniqueDates;
    /**
     * Indexes in displayItems that hold a day header rather than a trip, kept in a sorted set.
     */
    private TreeSet headerPositions;
    /**
     * Every trip received across pages since the last fresh load.
     */
    private ArrayList allTrips;
    /**
     * Next page to request. It is reset to 1 on a fresh load and raised only when a response
     * brings at least one trip, so an empty page is asked for again on the next scroll.
     */
    private int pageNumber;
    /** True while a page request is on its way, so scrolling asks for no page until it ends. */
    private boolean isLoadingPage;
    /**
     * Flat list shown by the adapter: each day header followed by that day's trips.
     */
    private ArrayList displayItems;
    /**
     * Searches only when both labels differ from their placeholder texts, meaning both dates were
     * picked. Otherwise a toast names what is missing.
     */
    private void onSearchClicked() {
        if (!TextUtils.equals(fromDateText.getText().toString(),
                getResources().getString(R.string.text_from)) &&
                !TextUtils.equals(toDateText.getText().toString(),
                getResources().getString(R.string.text_to))) {

            // The label texts here only signal that a date is present; fetchTripHistory replaces
            // them with the formatted fromDate and toDate. Passing true restarts paging at page 1.
            fetchTripHistory(fromDateText.getText().toString(),
                    toDateText.getText().toString(),true);
        } else {

            // Checked in order: neither date picked, then the from-date missing; reaching the else
            // means only the to-date is missing.
            if (TextUtils.equals(fromDateText.getText().toString(),
                    getResources().getString(R.string.text_from)) &&
                    TextUtils.equals(toDateText.getText().toString(),
                    getResources().getString(R.string.text_to))) {
                UiUtils.showToast(getResources().getString(
                        R.string.msg_plz_select_valid_date), this);
            } else if (TextUtils.equals(fromDateText.getText().toString(),
                    getResources().getString(R.string.text_from))) {
                UiUtils.showToast(getResources().getString(
                        R.string.msg_plz_select_from_date), this);
            } else {
                UiUtils.showToast(getResources().getString(
                        R.string.msg_plz_select_to_date), this);
            }
        }
    }

    /**
     * Rebuilds displayItems as one header per distinct day, each followed by every trip of that
     * day. Each ISO UTC creation time is parsed, formatted with dateFormat and parsed back, so two
     * trips match when their dateFormat text is the same. If dateFormat shows only the date, trips
     * at 09:00 and 18:00 on one day and one trip the next day give [header1, t1, t2, header2, t3]
     * with headerPositions {0, 3}. A ParseException stops grouping and leaves the lists partly
     * filled.
     */
    private void groupTripsByDate(ArrayList trips) {
        displayItems.clear();
        uniqueDates.clear();
        headerPositions.clear();

        try {
            DateFormat requiredFormat = parseContent.dateFormat;
            Calendar startDate = Calendar.getInstance();
            HashSet uniqueDatesSet = new HashSet();

            for (int i = 0; i < trips.size(); i++) {
                Date newDate = parseContent.isoUtcFormat.parse(
                        ((TripHistory)trips.get(i)).getUserCreateTime());
                Objects.requireNonNull(newDate);
                newDate = requiredFormat.parse(requiredFormat.format(newDate));
                // HashSet.add returns false for a day already seen, so each day enters uniqueDates
                // once.
                if (uniqueDatesSet.add(newDate)) {
                    uniqueDates.add(requiredFormat.parse(requiredFormat.format(
                            Objects.requireNonNull(parseContent.isoUtcFormat.parse(
                                    ((TripHistory)trips.get(i)).getUserCreateTime())))));
                }
            }

            for (int i = 0; i < uniqueDates.size(); i++) {
                startDate.setTime((Date)uniqueDates.get(i));
                // A header is a bare TripHistory whose only field set is the creation time,
                // holding its day formatted back to ISO UTC.
                TripHistory dateHeader = new TripHistory();
                dateHeader.setUserCreateTime(parseContent.isoUtcFormat.format(
                        (Date)uniqueDates.get(i)));
                displayItems.add(dateHeader);
                headerPositions.add(displayItems.size() - 1);
                // Scans every trip again for each day and normalizes it the same way, so within a
                // day the trips keep their allTrips order.
                for (int j = 0; j < trips.size(); j++) {
                    Calendar date = Calendar.getInstance();
                    Date currentDate = parseContent.isoUtcFormat.parse(
                            ((TripHistory)trips.get(j)).getUserCreateTime());
                    Objects.requireNonNull(currentDate);
                    currentDate = requiredFormat.parse(requiredFormat.format(currentDate));
                    Objects.requireNonNull(currentDate);
                    date.setTime(currentDate);
                    // Matches only when both normalized dates are the same instant.
                    if ((startDate.getTime()).compareTo(date.getTime()) == 0) {
                        displayItems.add(trips.get(j));
                    }
                }
            }
        } catch (ParseException e) {
            LogUtils.logError(TripHistoryActivity.class
                    .getSimpleName(),e);
        }
    }


    /**
     * Requests one page of trips. With clearData true it starts over at page 1 with allTrips
     * emptied; with false it appends the next page. Empty strings mean no date filter. Any
     * non-empty string is replaced by fromDate or toDate formatted as yyyy-MM-dd, so those fields
     * must be set before a dated call.
     */
    private void fetchTripHistory(String sFromDate, String sToDate,boolean clearData) {

        if (clearData) {
            pageNumber = 1;
            allTrips.clear();
        }

        UiUtils.showProgressDialog(this);
        isLoadingPage = true;

        JSONObject jsonParam = new JSONObject();  // calling api to get trip history
        try {
            jsonParam.put("user_id", preferenceHelper.getUserId());
            jsonParam.put("token", preferenceHelper.getSessionToken());

            if (!sFromDate.isEmpty()) {
                sFromDate = parseContent
                        .createDateFormat("yyyy-MM-dd").format(fromDate);
            }
            if (!sToDate.isEmpty()) {
                sToDate = parseContent
                        .createDateFormat("yyyy-MM-dd").format(toDate);
            }
            jsonParam.put("start_date", sFromDate);
            jsonParam.put("end_date", sToDate);

            jsonParam.put("page",pageNumber);

            Retrofit retrofit = ApiHelper.createRetrofit(ServerConfig.baseUrl);
            ApiService apiService = retrofit.create(ApiService.class);
            Call<TripHistoryResponse> responseCall = apiService
                    .getTripHistory(ApiHelper.toJsonBody(jsonParam));
            responseCall.enqueue(new Callback<TripHistoryResponse>() {
                @Override
                public void onResponse(Call<TripHistoryResponse> call, Response<TripHistoryResponse> response) {
                    isLoadingPage = false;
                    // If isResponseValid rejects the response, only the progress dialog is
                    // dismissed and the list stays as it was.
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {

                            // A missing or empty page leaves pageNumber unchanged but still
                            // regroups and refreshes the list.
                            if ((response.body().getTrips() != null)
                                    && (!response.body().getTrips().isEmpty())) {
                                pageNumber++;
                                allTrips.addAll(response.body().getTrips());
                            }
                            // Regroups all pages, not just the new one, so a day spanning two
                            // pages still gets a single header.
                            groupTripsByDate(allTrips);
                            // The adapter is created on the first successful response and
                            // afterwards only notified, which works because the same collections
                            // are refilled in place.
                            if (adapter == null) {
                                adapter = new TripHistoryAdapter(TripHistoryActivity.this
                                        , displayItems, headerPositions);
                                historyRecyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            showList(displayItems.size() > 0);
                        } else {

                            // An unsuccessful body hides the list, even when earlier pages are
                            // loaded.
                            showList(false);
                        }
                    }
                    UiUtils.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<TripHistoryResponse> call, Throwable t) {
                    isLoadingPage = false;
                    LogUtils.logThrowable(TripHistoryActivity.class
                            .getSimpleName(),t);
                    UiUtils.dismissProgressDialog();

                    UiUtils.showMessageDialog(TripHistoryActivity.this,0,
                            t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("TripHistoryActivity", e);
        }
    }

       /**
        * clear() wipes the time fields of the shared calendar, so the stored instant is midnight
        * of the chosen day in the default time zone. The picker's month is zero-based like
        * Calendar's. The label, fromDate and fromMillis all describe that instant.
        */
       private void onFromDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);

        fromMillis = calendar.getTimeInMillis();
        fromDateText.setText(parseContent.dateFormat.format(calendar.getTime()));
        fromDate=calendar.getTime();
        fromDateSelected = true;
    }

    /**
     * Works like onFromDateSet but keeps no millisecond copy; toDate later becomes the
     * from-picker's maximum.
     */
    private void onToDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.clear();
        calendar.set(year, monthOfYear, dayOfMonth);
        toDateText.setText(parseContent.dateFormat.format(calendar.getTime()));
        toDate=calendar.getTime();
        toDateSelected = true;
    }

    /**
     * With a to-date chosen, the upper bound is that date; otherwise the upper bound is now.
     */
    private void showFromDatePicker() {
        // Opens on today's date from onCreate, not on the last chosen date.
        DatePickerDialog fromDatePickerDialog = new DatePickerDialog(this,
                fromDateListener, selectedYear, selectedMonth, selectedDay);
        if (toDateSelected) {
            fromDatePickerDialog.getDatePicker().setMaxDate(toDate.getTime());
        } else {
            Calendar maxCalendar = Calendar.getInstance();
            fromDatePickerDialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        }               // show date
        fromDatePickerDialog.show();
    }

    /**
     * Both branches cap the range at now. Only when a from-date was picked is the minimum set to
     * fromMillis, so the range cannot end before it starts.
     */
    private void showToDatePicker() {
        DatePickerDialog toDatePickerDialog = new DatePickerDialog(this,
                toDateListener, selectedYear, selectedMonth, selectedDay);
        if (fromDateSelected) {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            toDatePickerDialog.getDatePicker().setMinDate(fromMillis);
        } else {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }            // show date
        toDatePickerDialog.show();
    }


    /**
     * Shows the no-internet dialog while offline and removes it once connectivity returns.
     */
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

  /**
   * Switches between the list and the empty-list message, so exactly one of the two is visible.
   */
  private void showList(boolean isShow) {
        if (isShow) {
            noItemText.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        } else {
            noItemText.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
    }


    /**
     * Plays the slide-back animation as the activity closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();  // when we press back button
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * The to-date picker opens only after a from-date is picked, because its minimum date comes
     * from fromMillis.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ivSearchHistory) {
            onSearchClicked();

        } else if (i == R.id.rlFromDate) {
            showFromDatePicker();

        } else if (i == R.id.rlToDate) {
            if (TextUtils.equals(fromDateText.getText().toString(),
                    getResources().getString(R.string.text_from))) {
                UiUtils.showToast(getResources()
                        .getString(R.string.msg_plz_select_from_date), this);
            } else {
                showToDatePicker();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {  // create activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_trip_history));

        // Refresh puts both labels back to their placeholders and reloads page one with no dates.
        // fromDate and toDate keep their old values, but empty strings make fetchTripHistory
        // ignore them.
        setToolbarIcon(new BitmapDrawable(getResources(), UiUtils.drawableResToBitmap(
                this, R.drawable.refresh)), v -> {
            fromDateText.setText(getResources().getString(R.string.text_from));
            toDateText.setText(getResources().getString(R.string.text_to));
            calendar.setTimeInMillis(System.currentTimeMillis());
            fromMillis = 0;
            fetchTripHistory("", "", true);
        });

        imageFileHelper = new ImageFileHelper(this);

        noItemText = findViewById(R.id.tvNoItemHistory);

        searchButton=findViewById(R.id.ivSearchHistory);
        searchButton.setOnClickListener(this);
        fromDateText = findViewById(R.id.tvFromDate);
        toDateText = findViewById(R.id.tvToDate);
        fromDateLayout=findViewById(R.id.rlFromDate);
        toDateLayout=findViewById(R.id.rlToDate);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        historyRecyclerView = findViewById(R.id.history_recycler_view);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

          // These must exist before the fetch below, because its callback clears and fills them.
          displayItems = new ArrayList();
         allTrips = new ArrayList<>();
        headerPositions = new TreeSet();
        uniqueDates = new ArrayList();

        calendar = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedYear = calendar.get(Calendar.YEAR);

        fromDateListener = (new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                onFromDateSet(datePicker, year, month, day);
            }
        });

        toDateListener = (new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                onToDateSet(datePicker, year, month, day);
            }
        });
      // Initial load: page one, no date filter.
      fetchTripHistory("", "",true);

        historyRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = recyclerView.getAdapter().getItemCount();
                // Fires when the last item is fully visible and no page is on its way, so several
                // scroll events before a response ask for the page once.
                if (!isLoadingPage && lastVisibleItemPosition == totalItemCount - 1) {
                    // Paging keeps the current filter: dates when both labels are set, otherwise
                    // none.
                    if (!TextUtils.equals(fromDateText.getText().toString(),
                            getResources().getString(R.string.text_from)) &&
                            !TextUtils.equals(toDateText.getText().toString(),
                                    getResources().getString(R.string.text_to))) {
                        fetchTripHistory(fromDateText.getText().toString(),
                                toDateText.getText().toString(), false);
                    } else {
                        fetchTripHistory("", "", false);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers this activity as the request and connectivity listener each time it returns
        // to the foreground.
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }
}
