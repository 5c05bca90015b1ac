/*
 * Lets the user set a new password for the phone number passed in through the launching intent's
 * extras. onCreate reads that phone number and country code and wires up the update button. On a
 * click, onClick runs validateInputs, creates a token with JwtTokenUtil and passes the confirmed
 * password to updatePassword. updatePassword posts the phone, country code and password to the
 * reset-password endpoint asynchronously, showing a progress dialog until either callback
 * dismisses it. Once onResume registers the activity as listener, connectivity changes show or
 * hide a no-internet dialog.
 */
package com.jalnoria.eber;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.JwtTokenUtil;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewPasswordActivity extends BaseActivity {

    private MyFontEdittextView newPasswordInput, confirmPasswordInput;
    /**
     * Both stay null when the intent carries no extras.
     */
    private String phoneNumber, countryPhoneCode;

    /**
     * onCreate calls this before attaching the click listener, so these fields are set before any
     * update request can read them.
     */
    private void loadPhoneFromIntent() {
        if (getIntent().getExtras() != null) {
            phoneNumber = getIntent().getExtras().getString("phone");
            countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
        }
    }


    /**
     * The token goes to resetPassword as its own argument, apart from the JSON body that carries
     * phone, country code and password.
     */
    private void updatePassword(String countryCode, final String phone, String password, final String token) {
        UiUtils.showProgressDialog(this);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("country_phone_code", countryCode);
            jsonObject.put("password", password);

            // enqueue runs the call in the background, so this method returns at once and the
            // outcome is handled only in the callbacks below.
            final Call<IsSuccessResponse> responseCall = ApiHelper.getRetrofit().create(ApiService.class).resetPassword(token, ApiHelper.toJsonBody(jsonObject));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(NewPasswordActivity.class.getSimpleName(), t);
                    // The progress dialog is dismissed first so that it does not stay open over
                    // the error dialog.
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(NewPasswordActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, final Response<IsSuccessResponse> response) {

                    UiUtils.dismissProgressDialog();
                    // The body is read only when parseContent accepts the response; otherwise this
                    // callback does nothing more.
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            openMainScreen();
                            UiUtils.showMessageCode(response.body().getMessage(), NewPasswordActivity.this);
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), NewPasswordActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException here means the call is never created, so no request is sent.
            LogUtils.logError("SignInActivity", e);
        }
    }


    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect){
            dismissNoInternetDialog();
        }else{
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
    public void onNavigationClick() {
        toggleKeyboard();
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the update button is handled; clicks from any other view are ignored.
        if (id == R.id.btnUpdatePassword){
            if (validateInputs()) {
                try {
                    // A new token is made for each request, and any exception from createToken is
                    // rethrown unchecked out of the click handler.
                    String token = JwtTokenUtil.createToken();
                    // After validation the confirm field matches the trimmed new password, so
                    // sending either gives the same value.
                    updatePassword(countryPhoneCode, phoneNumber, confirmPasswordInput.getText().toString().trim(), token);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0);
        setToolbarTitle("");
        // Tints the navigation icon black so it shows against the white toolbar background set
        // above.
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        loadPhoneFromIntent();
        confirmPasswordInput = findViewById(R.id.etConfirmPassword);
        newPasswordInput = findViewById(R.id.etNewPassword);
        findViewById(R.id.btnUpdatePassword).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }

    /**
     * Checks run in order and stop at the first failure, marking only that field. For example, a
     * trimmed new password "abc12" has 5 characters and fails the length check on the new field,
     * even if the confirm field is empty. Because of the trim, "  abc123  " counts as 6 characters
     * and passes.
     */
    protected boolean validateInputs() {
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        String errorMessage = null;
        if (TextUtils.isEmpty(newPassword)) {
            errorMessage = getString(R.string.msg_enter_password);
            newPasswordInput.requestFocus();
            newPasswordInput.setError(errorMessage);
        } else if (newPassword.length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            newPasswordInput.requestFocus();
            newPasswordInput.setError(errorMessage);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            errorMessage = getString(R.string.msg_enter_password);
            confirmPasswordInput.requestFocus();
            confirmPasswordInput.setError(errorMessage);
        } else if (confirmPassword.length() < 6) {
            errorMessage = getString(R.string.msg_enter_valid_password);
            confirmPasswordInput.requestFocus();
            confirmPasswordInput.setError(errorMessage);
        } else if (!TextUtils.equals(newPassword, confirmPassword)) {
            errorMessage = getString(R.string.msg_incorrect_confirm_password);
            confirmPasswordInput.setError(errorMessage);
        }
        // errorMessage stays null only when every check has passed.
        return errorMessage == null;
    }
}
