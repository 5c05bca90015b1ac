/*
 * Handles the password step of a phone sign-in. The launching intent supplies the country and
 * phone number, and the screen then logs in with the typed password or branches to the
 * forgotten-password or OTP screens. onCreate reads those extras and wires the click listeners, so
 * every later request depends on country and phone being set there. A login tap validates the
 * password, creates a JWT and posts the login. An OTP tap creates a JWT and posts a phone
 * verification request, and opens OtpVerifyActivity on success. Both requests open a progress
 * dialog that their callbacks close.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.ValidationUtils;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EnterPasswordActivity extends BaseActivity {

    private static final String TAG = "EnterPasswordActivity";
    private MyFontEdittextView passwordInput;
    private TextInputLayout passwordLayout;
    /**
     * Set only by readIntentExtras and passed unchanged to the login, verification,
     * forgot-password and OTP screens. It stays null when the launching intent has no extras.
     */
    private String phone;
    /**
     * Filled from the same extras as phone, and its phone code is read by both network requests.
     */
    private Country country;
    private MyFontTextView otpLoginView;

    /**
     * Posts the phone, the country phone code and a fixed type of 2 with the given token. A valid,
     * successful body opens OtpVerifyActivity. An unsuccessful body shows the server's error code,
     * and a transport failure shows the throwable's message in a dialog.
     */
    private void requestPhoneVerification(final Country country, final String phone,
            String token) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("type", 2);
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            apiService.verification(token, ApiHelper.makeRequestBody(jsonObject))
                    .enqueue(new Callback<VerificationResponse>() {
                        @Override
                        public void onResponse(Call<VerificationResponse> call,
                                Response<VerificationResponse> response) {
                            // The dialog is closed before the body is checked, so it also closes
                            // for responses that isResponseValid rejects.
                            UiUtils.dismissProgressDialog();
                            if (parseContent.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    openOtpVerification();
                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(),
                                            EnterPasswordActivity.this);

                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<VerificationResponse> call, Throwable t) {
                            LogUtils.logThrowable(TAG, t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(EnterPasswordActivity.this,
                                    Activity.RESULT_CANCELED, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    /**
     * Passes the same phone and country to ForgotPasswordActivity and slides in from the right,
     * unlike the fade that openActivity uses.
     */
    private void openForgotPassword() {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("country", country);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

    }

    /**
     * The boolean extras tell OtpVerifyActivity that it came from the password screen, was not
     * started for a result and is not part of the forgotten-password flow.
     */
    private void openOtpVerification() {
        Intent intent = new Intent(this, OtpVerifyActivity.class);
        intent.putExtra("country", country);
        intent.putExtra("phone", phone);
        intent.putExtra("isOpenForResult", false);
        intent.putExtra("is_from_password", true);
        intent.putExtra("isFromForgetPassword", false);
        openActivity(intent);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
        }
    }

    /**
     * Called through the connectivity listener that onResume registers, showing or dismissing the
     * no-internet dialog as the state flips.
     */
    @Override
    public void onConnectivityChanged(boolean isOnline) {
        if (isOnline) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestDeclined() {

    }

    /**
     * Sends the stored phone under the email key together with the untrimmed typed password,
     * device token, a manual login type, country code and app version.
     */
    private void loginWithPassword(String token) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
       try {
           jsonObject.put("email", phone);
            jsonObject.put("password", passwordInput.getText().toString());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", preferenceHelper.getDeviceToken());
            jsonObject.put("login_by", "manual");
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());
            jsonObject.put("app_version", getAppVersionName());
            jsonObject.put("country_phone_code", country.getCountryPhoneCode());

            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            apiService.login(token, ApiHelper.makeRequestBody(jsonObject)).enqueue(new Callback<UserDataResponse>() {

                @Override
                public void onResponse(Call<UserDataResponse> call,
                        Response<UserDataResponse> response) {
                    if (parseContent.isResponseValid(response)) {
                        // On a valid response the CurrentTrip singleton is cleared first, so no
                        // trip state from an earlier session survives.
                        CurrentTrip.getInstance().clear();
                       // Routing and the Firebase token request happen only if
                       // applyUserDataResponse accepts the body.
                       if(parseContent.applyUserDataResponse(
                                response.body(), true,
                                true)){
                           routeToNextScreen();
                           generateFirebaseToken();

                       }

                    }
                    // Here the dialog is closed after the body is applied, so it stays up while
                    // user data is stored and routing begins.
                    UiUtils.dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    LogUtils.logThrowable(EnterPasswordActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(EnterPasswordActivity.this,
                            Activity.RESULT_CANCELED, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(TAG, e);
        }
    }

    @Override
    public void onNavigationClick() {
        toggleKeyboard();
        onBackPressed();
    }

    @Override
    public void onRequestApproved() {
    }

    /**
     * Used by the OTP path and starts the intent with a fade transition.
     */
    protected void openActivity(Intent openActivity) {
        startActivity(openActivity);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnLogin) {
            // The password is trimmed only for validation, while loginWithPassword sends the raw
            // field text.
            Validator validator = ValidationUtils.validatePassword(this,
                    passwordInput.getText().toString().trim());
            if (!validator.isValid()) {
                passwordInput.setError(validator.getErrorMsg());
                passwordInput.requestFocus();
                // While the validation error is shown, the password-visibility toggle is drawn
                // with CLEAR tint mode. The text watcher in onCreate sets MULTIPLY again on the
                // next edit.
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
            } else {
                try {
                    // A new token is created on each tap. Any exception from createToken is
                    // rethrown unchecked, so no request is sent.
                    loginWithPassword(JwtTokenUtil.createToken());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (id == R.id.tvForgotPassword) {
            openForgotPassword();
        } else if (id == R.id.tvLoginWithOTP) {
           try {
               String token = JwtTokenUtil.createToken();
               // Uses the country and phone from the intent, not anything the user typed on this
               // screen.
               requestPhoneVerification(country, phone, token);
           } catch (Exception e) {
               throw new RuntimeException(e);
           }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);
        initToolbar();
        // White toolbar with no elevation and an empty title. The navigation icon is tinted black
        // with SRC_ATOP so it shows against the white background.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setToolbarTitle("");
        toolbar.getNavigationIcon()
                .setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        passwordInput = findViewById(R.id.etPassword);
        passwordLayout = findViewById(R.id.tilPassword);
        otpLoginView = findViewById(R.id.tvLoginWithOTP);
        // Runs before the listeners are attached, so country and phone are already read when any
        // request can start.
        readIntentExtras();
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);

        // The click listener is attached only in the enabled branch, so the hidden OTP view can
        // never trigger requestPhoneVerification.
        if(preferenceHelper.isLoginWithOtp()){
            otpLoginView.setOnClickListener(this);
            otpLoginView.setVisibility(View.VISIBLE);

        }
        else{
            otpLoginView.setVisibility(View.GONE);
        }
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit and restores the toggle tint that a failed validation
                // cleared.
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume, so request and connectivity callbacks reach this screen
        // whenever it returns to the foreground.
        setRequestListener(this);
        setConnectivityListener(this);
    }

}
