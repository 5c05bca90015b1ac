/*
 * Screen where the rider of the current trip shares the payment with other users.
 * updateRequestList rebuilds the visible list from the split users held in the CurrentTrip
 * singleton, with an optional search result on top. Searching, sending and cancelling go to the
 * server. Each successful send or cancel reloads the trip through loadTrip, which refreshes
 * CurrentTrip and then rebuilds the list. While the screen is resumed, a socket listener keyed on
 * the trip id reloads the trip silently when the server reports a change, and onPause removes that
 * listener.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.SplitPaymentRequestAdapter;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.SearchUseForPaymentSplitResponse;
import com.jalnoria.eber.models.responsemodels.TripResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;

import io.socket.emitter.Emitter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplitPaymentActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter once. It is cleared and refilled in place, so it must
     * stay this same instance for notifyDataSetChanged to show the changes.
     */
    private final ArrayList<SplitPaymentRequest> splitRequests = new ArrayList<>();
    private TextView noUserText;
    private View searchLayout;
    private EditText searchInput;
    private RecyclerView requestList;
    private SplitPaymentRequestAdapter requestAdapter;
    private MyFontTextView noteText;
    /**
     * Kept as one instance so that the listener object passed to on can be removed with off in
     * onPause.
     */
    private final Emitter.Listener tripListener = this::onSocketEvent;
    /**
     * Name of the registered socket event, or null while no listener is registered.
     */
    private String tripEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_split_payment);

        initToolbar();
        setToolbarTitle(getString(R.string.text_split_payment));

        noUserText = findViewById(R.id.tvNoUser);
        searchInput = findViewById(R.id.etSearchUser);
        requestList = findViewById(R.id.rcvUser);
        searchLayout = findViewById(R.id.llSearch);
        noteText = findViewById(R.id.tvNote);
        // The activity itself is the click listener; onClick filters by view id.
        findViewById(R.id.btnSearchUser).setOnClickListener(this);

        searchInput.setOnEditorActionListener((view, i, keyEvent) ->
                onSearchEditorAction(view, i, keyEvent));
        // The first fill comes from the trip data already in CurrentTrip, without a server call.
        updateRequestList(null);
    }

    /**
     * showLoader is false for socket-driven refreshes, so those run without a progress dialog.
     */
    private void loadTrip(boolean showLoader) {
        if (showLoader) {
            UiUtils.showProgressDialog(this);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            Call<TripResponse> responseCall =
                    ApiHelper.getRetrofit().create(ApiService.class).getTripStatus(
                            ApiHelper.toJsonBody(jsonObject));
            responseCall.enqueue(new Callback<TripResponse>() {

                @Override
                public void onFailure(Call<TripResponse> call, Throwable t) {
                    UiUtils.dismissProgressDialog();
                    LogUtils.logThrowable(className, t);
                    UiUtils.showMessageDialog(
                            SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<TripResponse> call, Response<TripResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        final TripResponse tripResponse = response.body();
                        if (tripResponse != null &&
                                parseContent.applyTripResponse(tripResponse)) {
                            updateRequestList(null);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
    }

    /**
     * addRequest, a search result, goes in at index 0 ahead of the trip's split users, so a found
     * user appears at the top. The result is never stored in CurrentTrip, so the next rebuild
     * removes it. Example: with 2 split users and a maximum of 2, the search row hides and the
     * note shows the limit; with 1 user the row stays visible.
     */
    private void updateRequestList(SplitPaymentRequest addRequest) {
        splitRequests.clear();
        if (addRequest != null) {
            splitRequests.add(0, addRequest);
        }
        ArrayList<SplitPaymentRequest> splitUsers = CurrentTrip.getInstance().getSplitPaymentUsers();
        boolean hasSplitUsers = splitUsers != null && !splitUsers.isEmpty();
        if (hasSplitUsers) {
            splitRequests.addAll(splitUsers);
        }
        // Uses an exact match with the maximum, so a count above it, or no split users at all,
        // leaves the search row visible with the search note.
        if (hasSplitUsers && preferenceHelper.getMaxSplitPaymentUsers() == splitUsers.size()) {
            searchLayout.setVisibility(View.GONE);
            noteText.setText(String.format(getString(R.string.text_note_you_can_add_maximum_users), preferenceHelper.getMaxSplitPaymentUsers()));
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            noteText.setText(getString(R.string.text_note_search_user_by_email_or_phone_number_exclude_country_code));
        }
        // The adapter is created on the first call only; later calls just notify it, since it
        // already holds splitRequests.
        if (requestAdapter == null) {
            requestList.setLayoutManager(new LinearLayoutManager(this));
            requestAdapter = new SplitPaymentRequestAdapter(
                    this, splitRequests, null) {
                @Override
                public void onActionClick(int position) {
                    // Status drives the action. A negative status (not asked yet) sends a
                    // request by user id; zero or above cancels by record id. A status of 2 on
                    // the status tap sends the request again.
                    if (splitRequests.get(position).getStatus() < 0) {
                        sendSplitRequest(splitRequests.get(position).getUserId());
                    } else {
                        cancelSplitRequest(splitRequests.get(position).getId());
                    }
                }

                @Override
                public void onStatusClick(int position) {
                    if (splitRequests.get(position).getStatus() == 2) {
                        sendSplitRequest(splitRequests.get(position).getUserId());
                    }
                }
            };
            requestList.setAdapter(requestAdapter);
        } else {
            requestAdapter.notifyDataSetChanged();
        }
        // The empty-state text shows only when there is neither a search result nor any split
        // user.
        if (splitRequests.isEmpty()) {
            noUserText.setVisibility(View.VISIBLE);
        } else {
            noUserText.setVisibility(View.GONE);
        }
    }

    /**
     * The search IME action runs the search and returns true to consume the event; other actions
     * return false so default handling applies.
     */
    private boolean onSearchEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchUser(searchInput.getText()
                    .toString()
                    .trim());
            return true;
        }
        return false;
    }

    private void handleTripSocketUpdate(Object[] args) {
        // The first socket argument is cast to JSONObject and mapped with Gson; only an update
        // flagged by isTripUpdated triggers a reload.
        final JSONObject data = (JSONObject) args[0];
        final TripDetailOnSocket tripDetailOnSocket = ApiHelper.getGson()
                .fromJson(data.toString(), TripDetailOnSocket.class);
        if (tripDetailOnSocket.isTripUpdated()) {
            SplitPaymentActivity.this.loadTrip(false);
        }
    }

    private void onSocketEvent(Object[] args) {
        // Socket.IO delivers events off the main thread, so the handler is posted to the UI thread
        // before it touches views or the adapter.
        runOnUiThread(() -> handleTripSocketUpdate(args));
    }

    /**
     * Called on every onResume; onPause removes the listener again, so one listener is added per
     * resume. The event name is the trip id wrapped in single quotes, for example trip abc becomes
     * 'abc'.
     */
    private void registerSocketListener() {
        SocketManager socketManager = SocketManager.getInstance();
        // Connects on demand so that the listener is attached to a live socket.
        if (!socketManager.isConnected()) {
            socketManager.connect();
        }
        // With no trip id no listener is added and tripEvent stays null.
        if (!TextUtils.isEmpty(preferenceHelper.getTripId())) {
            tripEvent = String.format("'%s'", preferenceHelper.getTripId());
            socketManager.getSocket()
                    .on(tripEvent, tripListener);
        }
    }

    /**
     * Sends a request to the given user for the current trip. Success reloads the trip with the
     * loader so the row gets its new status. A refused reply shows the error code, and a network
     * failure shows the message.
     */
    private void sendSplitRequest(String userId) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("split_request_user_id", userId);
            jsonObject.put("trip_id", preferenceHelper.getTripId());
            Call<IsSuccessResponse> responseCall =
                    ApiHelper.getRetrofit().create(ApiService.class).sendSplitPaymentRequest(
                            ApiHelper.toJsonBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(
                            SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    // The body null check guards the getters used below.
                    if (ParseContent.getInstance().isResponseValid(response)
                            && response.body() != null) {
                        if (response.body().isSuccess()) {
                            loadTrip(true);
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(),
                                    SplitPaymentActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
    }

    @Override
    public void onNavigationClick() {
        // Toolbar navigation acts like back, including the slide animation.
        onBackPressed();
    }

    private void searchUser(String searchText) {
        // Blank input after trimming returns without a request or a progress dialog.
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("search_user", searchText);
            Call<SearchUseForPaymentSplitResponse> responseCall =
                    ApiHelper.getRetrofit().create(ApiService.class).searchUserForSplitPayment(
                            ApiHelper.toJsonBody(jsonObject));
            responseCall.enqueue(new Callback<SearchUseForPaymentSplitResponse>() {

                @Override
                public void onFailure(Call<SearchUseForPaymentSplitResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(
                            SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<SearchUseForPaymentSplitResponse> call, Response<SearchUseForPaymentSplitResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)
                            && response.body() != null) {
                        if (response.body().isSuccess()) {
                            // Clears the field and shows the found user at the top of the list.
                            searchInput.setText("");
                            updateRequestList(response.body().getSearchUserDetail());
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(),
                                    SplitPaymentActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
    }

    /**
     * Called with the record id from the adapter (getId), which is sent as split_request_user_id.
     * Otherwise it mirrors sendSplitRequest and reloads the trip on success.
     */
    private void cancelSplitRequest(String userId) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("split_request_user_id", userId);
            jsonObject.put("trip_id", preferenceHelper.getTripId());
            Call<IsSuccessResponse> responseCall =
                    ApiHelper.getRetrofit().create(ApiService.class).cancelSplitPaymentRequest(
                            ApiHelper.toJsonBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(className, t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(
                            SplitPaymentActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)
                            && response.body() != null) {
                        if (response.body().isSuccess()) {
                            loadTrip(true);
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(),
                                    SplitPaymentActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(className, e);
        }
    }

    @Override
    public void onClick(View view) {
        // The button and the IME search action share searchUser, both passing trimmed text.
        if (view.getId() == R.id.btnSearchUser) {
            searchUser(searchInput.getText()
                    .toString()
                    .trim());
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
        setRequestListener(this);
        setConnectivityListener(this);
        registerSocketListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes exactly the listener added in onResume and clears tripEvent. A later pause with
        // no registration then skips off, and the next resume adds the listener again.
        if (tripEvent != null) {
            SocketManager.getInstance().getSocket().off(tripEvent, tripListener);
            tripEvent = null;
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Only toggles the offline dialog; nothing is refetched on reconnect.
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation runs after the default back handling.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
