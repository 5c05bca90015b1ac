/*
 * Lets a user ask for a password reset either by email or by an SMS code sent to the phone number
 * the launching screen passes in. onCreate reads the "country" and "phone" extras and shows the
 * number. When the stored email option is on, it also shows the email field and links the two
 * radio buttons so that checking one clears the other. The done button validates the input,
 * creates a fresh JWT for the request and calls sendResetEmail or sendResetSms. Each of those
 * posts a JSON body through Retrofit, keeps a progress dialog up until the callback, then moves on
 * or shows the server's error code.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.validations.Validator;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.ValidationUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {

    private MyFontEdittextView contactNumberEdit;
    private RadioButton contactRadio;
    private MyFontEdittextView userEmailEdit;
    private RadioButton emailRadio;
    private LinearLayout contactLayout;
    private LinearLayout emailLayout;
    /**
     * Copied from preferenceHelper in onCreate; it decides whether the email route is offered at
     * all.
     */
    private boolean hasEmailOption;
    /**
     * Filled from the intent extras by readIntentExtras and used both for the displayed number and
     * for the SMS request.
     */
    private String phone;
    private Country country;

    /**
     * Posts the email, with a constant type of 1, to the forgot-password endpoint under the given
     * token. The progress dialog is opened before the call and dismissed in both callbacks. If
     * building the JSON throws, the error is only logged.
     */
    private void sendResetEmail(final String userEmail,String apiToken) {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("email", userEmail);
            object.put("type", 1);
            Call<IsSuccessResponse> sendEmail = ApiHelper.getRetrofit().create(ApiService.class)
                    .forgotPassword(apiToken,ApiHelper.toJsonBody(object));
            sendEmail.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    // isResponseValid is the inherited response check; when it fails, this screen
                    // does nothing beyond closing the dialog.
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            UiUtils.showMessageCode(response.body().getMessage(), ForgotPasswordActivity.this);
                            // On success the server's message is shown and the main screen is
                            // opened, which ends the reset flow here.
                            openMainScreen();
                        } else {
                             UiUtils.showErrorCode(response.body().getErrorCode(), ForgotPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(ForgotPasswordActivity.class.getSimpleName(),t);
                    UiUtils.dismissProgressDialog();
                    // Network or conversion failures show the throwable's message in a dialog.
                    UiUtils.showMessageDialog(ForgotPasswordActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(ForgotPasswordActivity.class.getSimpleName(),e);
        }
    }

    /**
     * Requests a reset code by SMS for the phone under the country's dialling code. On success it
     * opens OtpVerifyActivity. The extras mark that visit as coming from forgot password, not
     * opened for a result, and not yet verified.
     */
    private void sendResetSms(final Country country,final String phone,String apiToken) {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("country_phone_code", country.getCountryPhoneCode());
            Call<VerificationResponse> sendResetSms = ApiHelper.getRetrofit().create(ApiService.class)
                    .sendForgotPasswordSms(apiToken,ApiHelper.toJsonBody(object));
            sendResetSms.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            Intent intent = new Intent(ForgotPasswordActivity.this, OtpVerifyActivity.class);
                            // Passes the country field rather than the parameter; onClick always
                            // passes the field, so both are the same object.
                            intent.putExtra("country", ForgotPasswordActivity.this.country);
                            intent.putExtra("phone", phone);
                            intent.putExtra("isOpenForResult", false);
                            intent.putExtra("is_verified", false);
                            intent.putExtra("isFromForgetPassword", true);
                            startTransitionActivity(intent);
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), ForgotPasswordActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    LogUtils.logThrowable(OtpVerifyActivity.class.getSimpleName(),t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(ForgotPasswordActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("SignInActivity", e);
        }
    }

    /**
     * Checked-change listener for the email button that sets the contact button to the opposite
     * state. Checking email fires onContactToggled with false, which sets email to true again.
     * Email is already true, so setChecked makes no change, fires no listener, and the chain
     * stops.
     */
    private void onEmailToggled(CompoundButton buttonView, boolean isChecked) {
        contactRadio.setChecked(!isChecked);
    }

    /**
     * Mirror of onEmailToggled for the contact button.
     */
    private void onContactToggled(CompoundButton buttonView, boolean isChecked) {
        emailRadio.setChecked(!isChecked);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * The extras are optional here, but onCreate later calls country.getCountryPhoneCode(), so the
     * launching intent is expected to supply "country".
     */
    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            country = getIntent().getExtras().getParcelable("country");
            phone = getIntent().getExtras().getString("phone");
        }
    }


    /**
     * This screen takes no action on request approval or decline.
     */
    @Override
    public void onRequestApproved() {

    }

    /**
     * Shows the no-internet dialog while offline and removes it when connectivity returns.
     */
    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * Starts the next screen with a fade in and fade out instead of the default animation.
     */
    protected void startTransitionActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestDeclined() {

    }

    /**
     * Returns true only when the email option is chosen and the trimmed text passes
     * ValidationUtils.validateEmail. An invalid email also focuses the field and sets its inline
     * error. With the contact option chosen, the error string is set but not shown, so the method
     * returns false and onClick takes its contact branch.
     */
    protected boolean isInputValid() {
        String error = null;
        // The email is validated even when the contact option is chosen; the result is only read
        // in the email branch.
        Validator emailValidator = ValidationUtils.validateEmail(this, userEmailEdit.getText().toString().trim());
        if (emailRadio.isChecked()) {
            if (!emailValidator.isValid()) {
                error = getString(R.string.msg_enter_valid_email);
                userEmailEdit.requestFocus();
                userEmailEdit.setError(error);
            }

        } else {
            error = getString(R.string.msg_select_email_or_phone);
        }

        return error == null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDone:
                if (isInputValid()) {
                    if (emailRadio.isChecked()) {
                        try {
                            // A new token is created for each request. Any exception from creating
                            // it is rethrown unchecked and is not handled on this screen.
                            String apiToken = JwtTokenUtil.createToken();
                            sendResetEmail(userEmailEdit.getText().toString().trim(),apiToken);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                    } else {
                        try {
                            String apiToken = JwtTokenUtil.createToken();
                            sendResetSms(country, phone,apiToken);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }

                    }

                } else if (contactRadio.isChecked()) {
                        try {
                            String apiToken = JwtTokenUtil.createToken();
                            sendResetSms(country, phone,apiToken);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        initToolbar();
        // The toolbar is made white and flat, with a black navigation icon and a blank title.
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0.0f);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        // Extras are read before the views are bound because the number shown below needs country
        // and phone.
        readIntentExtras();
        hasEmailOption=preferenceHelper.isEmailOptionEnabled();
        contactNumberEdit= findViewById(R.id.etContactNumber);
        contactRadio = findViewById(R.id.rbContactNo);
        contactLayout = findViewById(R.id.llPassword);
        emailLayout= findViewById(R.id.llEmail);
        emailRadio = findViewById(R.id.rbEmail);
        userEmailEdit= findViewById(R.id.etUserEmail);
        if (hasEmailOption) {
            emailLayout.setVisibility(View.VISIBLE);
            // keep the two radio buttons mutually exclusive
            emailRadio.setOnCheckedChangeListener(this::onEmailToggled);
            contactRadio.setOnCheckedChangeListener(this::onContactToggled);
        } else {
            contactRadio.setChecked(true);
            emailRadio.setChecked(false);
            emailLayout.setVisibility(View.GONE);
            contactLayout.setVisibility(View.VISIBLE);
        }

        // Shows the code and the number separated by a space; for example code "+1" and phone
        // "5550100" give "+1 5550100".
        contactNumberEdit.setText(String.format("%s %s", country.getCountryPhoneCode(), phone));
        findViewById(R.id.btnDone).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity for request and connectivity callbacks each time it comes back
        // to the foreground.
        setRequestListener(this);
        setConnectivityListener(this);
    }
}
