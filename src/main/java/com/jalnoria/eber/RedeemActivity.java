/*
 * Shows the user's redeem-point balance and history, and lets the user redeem points through a
 * two-step panel. onCreate wires the views, builds the history list and calls fetchRedeemHistory,
 * which fills the shared list and the fields totalRedeemPoints, pointValue and minimumPoints. Both
 * the live preview and the submit check read those fields. The submit button first opens the entry
 * panel, then on a second tap checks the amount against the balance and the minimum and calls
 * submitRedeemRequest. A successful redeem updates the balance and fetches the history again, and
 * back closes the panel before it leaves the screen.
 */
package com.jalnoria.eber;

import app.adapters.RedeemHistoryAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.responsemodels.RedeemPointHistoryResponse;
import com.jalnoria.eber.models.responsemodels.WithdrawRedeemPointResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.ServerConfig;

import java.util.ArrayList;

import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedeemActivity extends BaseActivity {
    private RecyclerView historyList;
    private RedeemHistoryAdapter historyAdapter;
    /**
     * Raw list shared by reference with the adapter; it is only cleared and refilled, never
     * replaced, so the adapter always sees the current rows.
     */
    private ArrayList historyItems;
    private MyTitleFontTextView emptyView;
    /**
     * Balance from the last successful response; it stays 0 until the first fetch succeeds, which
     * keeps the submit button hidden.
     */
    private int totalRedeemPoints = 0;
    private MyFontEdittextView amountEdit;
    private MyFontTextView balanceView;
    private LinearLayout submitLayout;
    private MyFontTextView submitButton, warningView;
    private MyFontTextView redeemPointView;
    /**
     * Kept as the server's string and parsed on every preview; null until the history fetch
     * succeeds.
     */
    private String pointValue;

    /**
     * Smallest amount accepted per redeem; 0 until loaded, so no minimum applies before then.
     */
    private int minimumPoints;

    /**
     * Posts the user id, session token and type 10 through the API_URL client, with a progress
     * dialog shown until a reply or a failure arrives.
     */
    private void fetchRedeemHistory() {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("type", 10);
            ApiHelper.getClient(ServerConfig.API_URL).create(ApiService.class)
                    .getRedeemPointHistory(ApiHelper.makeRequestBody(jsonObject)).enqueue(new Callback<RedeemPointHistoryResponse>() {
                @Override
                public void onFailure(Call<RedeemPointHistoryResponse> call, Throwable t) {
                    LogUtils.logThrowable(BaseActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(RedeemActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<RedeemPointHistoryResponse> call, Response<RedeemPointHistoryResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {

                            // Clears and refills the same list instance, so the adapter notified
                            // below shows the new rows.
                            historyItems.clear();
                            historyItems.addAll(response.body().
                                    getWalletHistory());
                            totalRedeemPoints = response.body().
                                    getTotalRedeemPoint();

                            pointValue = response.body().
                                    getUserRedeemPointValue();

                            minimumPoints = response.body().
                                    getUserMinimumPointRequireForWithdrawal();

                            historyAdapter.notifyDataSetChanged();

                        }
                        // Runs for every valid response, successful or not, so the balance and
                        // empty-state views always match the stored values.
                        refreshViews();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openWalletHistory() {
        Intent walletHistory = new Intent(RedeemActivity.this, WalletHistoryActivity.class);
        startActivity(walletHistory);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void onSubmitRedeem() {
        // The same button has two roles: when the panel is hidden a tap only opens it, and when
        // the panel is shown a tap validates and submits.
        if (submitLayout.getVisibility() == View.VISIBLE) {
            toggleKeyboard();
            // Empty and literal "0" are rejected. Input like "00" still reaches parseInt, which
            // reads it as 0; the field takes at most nine digits, so the value fits an int.
            if (!TextUtils.isEmpty(amountEdit.getText().toString())
                && !TextUtils.equals(amountEdit.getText().toString(), "0")) {

                // The balance is checked before the minimum. With a balance of 500 and a minimum
                // of 100, entering 600 shows the insufficient-points warning, 50 shows the
                // at-least-100 message and 200 is submitted.
                if (totalRedeemPoints
                    < Integer.parseInt(amountEdit.getText().toString())) {
                    warningView.setText(getString(R.string.text_insufficient_redeem_points));
                    warningView.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(amountEdit.getText().toString())
                    < minimumPoints) {
                    warningView.setText(getResources().getString(
                        R.string.text_please_enter_at_least_points_for_redeem,
                        minimumPoints));
                    warningView.setVisibility(View.VISIBLE);
                } else {
                    // Closing the panel does not clear the text field, so submitRedeemRequest can
                    // still parse the amount from it.
                    setRedeemMode(false);
                    submitRedeemRequest();
                }
            } else {
                warningView.setText(getString(R.string.text_please_enter_valid_redeem_point));
                warningView.setVisibility(View.VISIBLE);
            }
        } else {
            setRedeemMode(true);
        }
    }

    /**
     * Must run before fetchRedeemHistory, because the response callback writes into historyItems
     * and notifies historyAdapter.
     */
    private void setupHistoryList() {
        historyItems = new ArrayList();
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new RedeemHistoryAdapter(this, historyItems);
        historyList.setAdapter(historyAdapter);
        // The click and long-click handlers are empty, so tapping a row does nothing.
        historyList.addOnItemTouchListener(
            new RecyclerItemTouchListener(this, historyList, new RecyclerClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
    }

    /**
     * Shows the balance both as formatted text and as a bare number. The submit button is hidden
     * when the balance is zero or below, and the empty-list label appears when there are no rows.
     */
    private void refreshViews() {
        balanceView
            .setText(getResources().getString(R.string.text_points, totalRedeemPoints));
        redeemPointView.setText(String.valueOf(totalRedeemPoints));
        if (totalRedeemPoints <= 0) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
        }
        if (historyItems.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening clears the field, which fires the text watcher with empty input and so hides the
     * warning; closing hides the warning directly. Each mode swaps which of the balance line and
     * the panel is visible and relabels the button.
     */
    private void setRedeemMode(boolean isOpen) {
        if (isOpen) {
            submitLayout.setVisibility(View.VISIBLE);
            amountEdit.getText().clear();
            amountEdit.requestFocus();
            balanceView.setVisibility(View.GONE);
            submitButton.setText(R.string.text_submit);
            redeemPointView.setVisibility(View.VISIBLE);
        } else {
            warningView.setVisibility(View.GONE);
            redeemPointView.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
            balanceView.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.text_redeem);
        }
    }

    /**
     * Sends the entered amount as an int with the user id, session token and type 10, through the
     * default client rather than the API_URL client used for the history.
     */
    private void submitRedeemRequest() {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("redeem_point", Integer.parseInt(amountEdit.getText().toString()));
            jsonObject.put("type", 10);
            ApiHelper.getDefaultClient().create(ApiService.class)
                    .withdrawRedeemPoint(ApiHelper.makeRequestBody(jsonObject)).enqueue(new Callback<WithdrawRedeemPointResponse>() {
                @Override
                public void onFailure(Call<WithdrawRedeemPointResponse> call, Throwable t) {
                    LogUtils.logThrowable(BaseActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(RedeemActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<WithdrawRedeemPointResponse> call, Response<WithdrawRedeemPointResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // refreshViews shows the new balance at once, while the history fetch
                            // started just before it runs in the background and later reloads the
                            // rows and overwrites the balance with the server's figure.
                            totalRedeemPoints = response.body().getTotalRedeemPoint();
                            fetchRedeemHistory();
                            refreshViews();
                        } else {
                            UiUtils.showErrorCode(
                                response.body().getErrorCode(), RedeemActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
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
        // Back first closes an open entry panel; only a back press with the panel closed leaves
        // the screen, with the reverse slide animation.
        if (submitLayout.getVisibility() == View.VISIBLE) {
            setRedeemMode(false);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnWalletHistory) {
            openWalletHistory();
        } else if (id == R.id.tvSubmitRedeem) {
            onSubmitRedeem();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_redeem));
        setToolbarBackground(false, R.color.color_white, R.dimen.toolbar_elevation);
        balanceView = findViewById(R.id.tvRedeem);
        redeemPointView = findViewById(R.id.tvRedeemPoint);
        submitButton = findViewById(R.id.tvSubmitRedeem);
        submitButton.setOnClickListener(this);
        submitLayout = findViewById(R.id.llSubmitRedeem);
        amountEdit = findViewById(R.id.etWalletAmount);
        warningView = findViewById(R.id.tvRedeemWarning);
        historyList = findViewById(R.id.rcvRedeemPointData);
        emptyView = findViewById(R.id.tvNoItem);
        // Runs before fetchRedeemHistory so the list and adapter exist when the response arrives.
        setupHistoryList();
        fetchRedeemHistory();
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Live preview under the field, run after every edit. When the amount is within the
            // balance and at least the minimum, it shows the amount times pointValue with the trip
            // currency code, so 150 points at a value of 2 shows 300. Otherwise it shows a red
            // warning, and the balance is checked before the minimum.
            @Override
            public void afterTextChanged(Editable s) {
                int amount;
                if (!(amountEdit.getText().toString().length() < 1)) {
                    warningView.setVisibility(View.VISIBLE);
                    if (!(totalRedeemPoints
                            < Integer.parseInt(amountEdit.getText().toString()))) {
                        if (!(Integer.parseInt(amountEdit.getText().toString())
                                < minimumPoints)) {
                            amount =
                                Integer.parseInt(amountEdit.getText().toString())
                                    * Integer.parseInt(pointValue);
                            warningView.setText(amountEdit.getText().toString()
                                + getString(R.string.points_are_equal_to) + amount
                                + " " + currentTrip.getCurrencyCode());
                            warningView.setTextColor(getResources().getColor(R.color.color_app_wallet_added));
                        } else {
                            warningView.setText(getResources().getString(
                                R.string.text_please_enter_at_least_points_for_redeem,
                                minimumPoints));
                            warningView.setTextColor(getResources().getColor(R.color.color_app_red));
                        }
                    } else {
                        warningView.setText(getString(R.string.text_insufficient_redeem_points));
                        warningView.setTextColor(getResources().getColor(R.color.color_app_red));
                    }
                } else {
                    // Empty input hides the warning and sets its colour back to red, so the next
                    // warning shown starts in the error colour.
                    warningView.setText("--");
                    warningView.setVisibility(View.GONE);
                    warningView.setTextColor(getResources().getColor(R.color.color_app_red));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for request and connectivity callbacks every time it resumes.
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        // Goes through onBackPressed, so the toolbar arrow also closes an open panel before it
        // leaves.
        onBackPressed();

    }
}
