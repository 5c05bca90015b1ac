/*
 * Shows the user's referral code, loads their referral credit from the server and shares the code
 * through the system share sheet. onCreate fills in the stored code at once and starts
 * fetchReferralCredit, whose callback writes the credit and the current trip's currency code into
 * a second text view. The share button is the only view routed to onClick. Connectivity changes
 * show or hide the no-internet dialog, and the request callbacks are empty.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReferralDisplayActivity extends BaseActivity {

    private MyFontTextView referralView;
    private MyFontButton shareButton;

    /**
     * Sends the session token and user id; unlike the redeem screen, no progress dialog is shown
     * while the request runs.
     */
    private void fetchReferralCredit() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("user_id", preferenceHelper.getUserId());
            ApiHelper.getDefaultClient().create(ApiService.class)
                    .getReferralCredit(ApiHelper.makeRequestBody(jsonObject)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LogUtils.logThrowable(ReferralDisplayActivity.class.getSimpleName(), t);
                    UiUtils.showMessageDialog(ReferralDisplayActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {

                    if (parseContent.isResponseValid(response)) {
                        if (((IsSuccessResponse) response.body()).isSuccess()) {

                            TextView referralCraditValue = findViewById(R.id.tvUserReferralCradit);
                            // Puts the credit before the currency code with one space between
                            // them, so a credit of 25 with code USD shows "25 USD".
                            referralCraditValue.setText(String.format("%s %s",
                                ((IsSuccessResponse) response.body()).getTotalReferralCredit(),
                                CurrentTrip.getInstance().getCurrencyCode()));

                        } else {
                            UiUtils.showErrorCode(((IsSuccessResponse) response.body()).
                                getErrorCode(), ReferralDisplayActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSON failure is only logged, and no request is sent.
            LogUtils.logError(ReferralDisplayActivity.class.getSimpleName(), e);
        }

    }

    /**
     * Joins the app name, the referral message and the stored code with single spaces into plain
     * text, and lets the user pick the receiving app from a chooser.
     */
    private void shareReferralCode() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
            getResources().getString(R.string.app_name) + " "
                + getResources().getString(R.string.msg_my_referral_code_is) + " "
                + preferenceHelper.getReferralCode());
        startActivity(Intent.createChooser(sharingIntent,
            getResources().getString(R.string.text_referral_share_with_)));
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
        // Plays the reverse slide animation when leaving the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnShareReferralCode) {
            shareReferralCode();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_display);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        referralView = findViewById(R.id.tvUserReferralCode);
        shareButton = findViewById(R.id.btnShareReferralCode);
        shareButton.setOnClickListener(this);
        referralView.setText(preferenceHelper.getReferralCode());
        fetchReferralCredit();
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
        onBackPressed();
    }
}
