/*
 * Verifies an SMS code for the phone and country passed in the launching intent's extras, or logs
 * in with that code. onCreate copies the extras into fields. onClick sends one of two requests,
 * each built from phoneBody with a fresh token. A progress dialog is shown before each request and
 * dismissed in both callbacks. A successful verify goes through onOtpVerified, which routes on the
 * flags and finishes the activity. A successful login hands the user data to parseContent before
 * moving on.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks the code the server sent by SMS to the phone in the extras, then returns OK to a caller
 * waiting for a result, logs in (from the password screen), opens the new-password screen (forgotten
 * password) or the registration screen (new number).
 */
public class OtpVerifyActivity extends BaseActivity {

    private MyFontEdittextView otpInput;
    private Country country;
    private String phone;
    /**
     * Read once in onCreate: isFromPassword picks the request in onClick, and the other two pick
     * the route in onOtpVerified, where isOpenForResult wins.
     */
    private boolean isOpenForResult, isFromPassword, isFromForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        initToolbar();
        setToolbarTitle("");
        Bundle extras = getIntent().getExtras();
        // The activity expects to be started with extras. Missing booleans read as false, so an
        // intent with only country and phone verifies the code and then opens registration.
        country = extras.getParcelable("country");
        phone = extras.getString("phone");
        isOpenForResult = extras.getBoolean("isOpenForResult");
        isFromPassword = extras.getBoolean("is_from_password");
        isFromForgetPassword = extras.getBoolean("isFromForgetPassword");
        otpInput = findViewById(R.id.etOtp);
        // The activity is the listener for this single button, so onClick does not check the view
        // id.
        findViewById(R.id.btnVerifyOtp).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimmed so that pasted spaces do not reach otp_sms; an empty code is still sent to the
        // server.
        String code = otpInput.getText().toString().trim();
        try {
            if (isFromPassword) {
                // A new token is created for every click, so a retry never reuses the previous
                // one.
                loginWithOtp(code, JwtTokenUtil.createToken());
            } else {
                verifyOtp(code, JwtTokenUtil.createToken());
            }
        } catch (Exception e) {
            // The JSON or token error is rethrown unchecked because onClick cannot declare checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }

    /**
     * Fields shared by the verify and login requests; loginWithOtp adds its own keys to this same
     * object.
     */
    private JSONObject phoneBody(String code) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("phone", phone);
        jsonObject.put("country_phone_code", country.getCountryPhoneCode());
        jsonObject.put("otp_sms", code);
        return jsonObject;
    }

    private void verifyOtp(String code, String token) throws JSONException {
        UiUtils.showProgressDialog(this);
        ApiHelper.getClient().create(ApiService.class)
                .verifyOtp(token, ApiHelper.toJsonBody(phoneBody(code)))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<IsSuccessResponse> call,
                                           @NonNull Response<IsSuccessResponse> response) {
                        UiUtils.dismissProgressDialog();
                        // When isResponseValid returns false, nothing more happens here; the
                        // progress dialog is already gone.
                        if (parseContent.isResponseValid(response)) {
                            if (response.body().isSuccess()) {
                                onOtpVerified();
                            } else {
                                // A rejected code shows the server's error code, and the activity
                                // stays open for another attempt.
                                UiUtils.showErrorCode(response.body().getErrorCode(),
                                        OtpVerifyActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                        // On a network failure the throwable is logged and its message is shown;
                        // the screen stays open so the user can retry.
                        LogUtils.logThrowable(OtpVerifyActivity.class.getSimpleName(), t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(OtpVerifyActivity.this, 0, t.getMessage());
                    }
                });
    }

    private void onOtpVerified() {
        // Checked in order: with both isOpenForResult and isFromForgetPassword true, only
        // RESULT_OK is set and no screen opens.
        if (isOpenForResult) {
            setResult(RESULT_OK);
        } else if (isFromForgetPassword) {
            Intent intent = new Intent(this, NewPasswordActivity.class);
            intent.putExtra("phone", phone);
            // This branch passes only the country phone code, while the registration branch passes
            // the whole Country object.
            intent.putExtra("country_phone_code", country.getCountryPhoneCode());
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("phone", phone);
            // Registration receives the phone along with is_verified true and login_by manual.
            intent.putExtra("is_verified", true);
            intent.putExtra("login_by", "manual");
            intent.putExtra("country", country);
            startActivity(intent);
        }
        // Reached in every branch, so back navigation from the next screen skips code entry.
        finish();
    }

    /**
     * Logs in as the password screen does, with the code in place of the password.
     */
    private void loginWithOtp(String code, String token) throws JSONException {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = phoneBody(code);
        // The phone is also sent under email, next to the phone and code fields from phoneBody.
        jsonObject.put("email", phone);
        jsonObject.put("device_type", "android");
        jsonObject.put("device_token", preferenceHelper.getDeviceToken());
        jsonObject.put("login_by", "manual");
        jsonObject.put("app_version", getAppVersionName());
        ApiHelper.getClient().create(ApiService.class)
                .login(token, ApiHelper.toJsonBody(jsonObject))
                .enqueue(new Callback<UserDataResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<UserDataResponse> call,
                                           @NonNull Response<UserDataResponse> response) {
                        UiUtils.dismissProgressDialog();
                        if (parseContent.isResponseValid(response)) {
                            // The stored trip is cleared only after a valid response, before the
                            // new user data is applied.
                            currentTrip.clear();
                            if (parseContent.applyUserDataResponse(response.body(), true, true)) {
                                // Routing and the Firebase token request run only when
                                // applyUserDataResponse returns true.
                                routeToNextScreen();
                                generateFirebaseToken();
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                        LogUtils.logThrowable(OtpVerifyActivity.class.getSimpleName(), t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(OtpVerifyActivity.this, 0, t.getMessage());
                    }
                });
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // A regained connection dismisses the no-internet dialog, and a lost one shows it again.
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
}
