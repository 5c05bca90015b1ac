/*
 * Collects a country code and a phone number, then asks the server what to do next for that
 * number. The country comes from the "country" extra or from CountryCodeDialog. Pressing the
 * get-OTP button opens the picker if no country is set; otherwise it validates the number and
 * calls requestLoginOtp with a fresh JWT. The response routes to EnterPasswordActivity,
 * OtpVerifyActivity or RegisterActivity. Content transitions are requested for the window before
 * the layout is set.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;

import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.components.CountryCodeDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.VerificationResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity{

    private MyFontTextView countryCodeView;
    private MyFontEdittextView phoneEdit;
    private MyFontTextView taglineView;
    private FloatingActionButton getOtpButton;

    /**
     * Set from the intent extra or by the picker, and null until one of them provides it; onClick
     * checks this before sending any request.
     */
    private Country selectedCountry;
    /**
     * Built again each time the picker opens; the anonymous subclass dismisses itself after a
     * selection.
     */
    private CountryCodeDialog countryDialog;


    /**
     * This and startRegisterActivity both open the next screen sliding in from the right.
     */
    private void startEnterPasswordActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void startRegisterActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    @Override
    public void onNavigationClick() {
        // Calls the inherited toggleKeyboard before leaving the screen.
        toggleKeyboard();
        onBackPressed();
    }
    private void readCountryFromIntent() {
        if (getIntent().getExtras() != null) {
            selectedCountry = getIntent().getExtras().getParcelable("country");
        }
    }
    /**
     * The OTP screen opens with a fade instead of the slide used for the password and register
     * screens.
     */
    protected void startOtpActivity(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

    }
    /**
     * Returns true when no error was found. An empty trimmed number sets the enter-number error.
     * Otherwise the untrimmed text is checked against the minimum and maximum lengths stored in
     * preferenceHelper. Either error is shown inline on the field, which also takes focus.
     */
    protected boolean isPhoneValid() {
        String error = null;

        if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            error = getString(R.string.msg_enter_number);
            phoneEdit.setError(error);
            phoneEdit.requestFocus();
        } else if (UiUtils.isLengthOutOfRange(phoneEdit.getText().toString(), preferenceHelper.getMinimumPhoneNumberLength(), preferenceHelper.getMaximumPhoneNumberLength())) {
            error = getString(R.string.msg_enter_valid_number);
            phoneEdit.requestFocus();
            phoneEdit.setError(error);
        }
        return TextUtils.isEmpty(error);
    }

    /**
     * Builds the dialog from CurrentTrip's country code list. The selection callback stores the
     * chosen country and shows its dialling code, so the next request uses it.
     */
    private void showCountryPicker(){
        countryDialog=null;
        countryDialog =new CountryCodeDialog(LoginActivity.this, CurrentTrip.getInstance().getCountryCodes()){
            @Override
            public void onCountrySelected(int position,ArrayList<Country> countries) {
                selectedCountry= countries.get(position);
                countryCodeView.setText(selectedCountry.getCountryPhoneCode());
                countryDialog.dismiss();
            }
        };
        countryDialog.show();
    }
    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }
    /**
     * Must run before setContentView, because Window.requestFeature is only allowed before content
     * is added. It enables content transitions and sets the shared-element enter transition
     * inflated from slide_and_changebounds.
     */
    private void setupSharedTransition() {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition changeBounds = TransitionInflater.from(this).
                inflateTransition(R.transition.slide_and_changebounds);
        getWindow().setSharedElementEnterTransition(changeBounds);
    }
    /**
     * Sends the phone and the country's dialling code to verifyPhoneNumber under the given token.
     * A successful response is routed by its message and its isUserSms flag; an unsuccessful one
     * shows the server's error code.
     */
    private void requestLoginOtp(final Country country, final String phone,String apiToken) {
        UiUtils.showProgressDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object.put("country_phone_code", country.getCountryPhoneCode());
            Call<VerificationResponse> verifyPhoneCall = ApiHelper.getRetrofit().create(ApiService.class)
                    .verifyPhoneNumber(apiToken,ApiHelper.toJsonBody(object));
            verifyPhoneCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // A non-empty message is compared with "102", ignoring case. Only that
                            // value opens the password screen; any other non-empty message leaves
                            // the user here with the dialog closed.
                            if (!TextUtils.isEmpty(response.body().getMessage())) {
                                if (response.body().getMessage().equalsIgnoreCase("102")) {
                                    Intent intent = new Intent(LoginActivity.this, EnterPasswordActivity.class);
                                    intent.putExtra("country", country);
                                    // The phone passed on is read from the field again, not taken
                                    // from the parameter. The two match unless the field was
                                    // edited while the call was running.
                                    intent.putExtra("phone", phoneEdit.getText().toString().trim());
                                    startEnterPasswordActivity(intent);
                                }
                            } else {
                                // With an empty message, isUserSms chooses the next step. If it is
                                // true, the user goes to OTP verification flagged as a
                                // registration. Otherwise the user goes straight to registration,
                                // with the number marked verified and login_by set to "manual".
                                if (response.body().isUserSms()) {

                                    Intent intent=new Intent(LoginActivity.this,OtpVerifyActivity.class);
                                    intent.putExtra("country",country);
                                    intent.putExtra("phone", phoneEdit.getText().toString().trim());
                                    intent.putExtra("is_register",true);
                                    intent.putExtra("isOpenForResult",false);
                                    intent.putExtra("is_verified",false);
                                    startOtpActivity(intent);



                                } else {
                                    Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                    intent.putExtra("phone", phoneEdit.getText().toString().trim());
                                    intent.putExtra("is_verified", true);
                                    intent.putExtra("login_by", "manual");
                                    intent.putExtra("country", country);
                                    startRegisterActivity(intent);


                                }
                            }
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), LoginActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<VerificationResponse> call, Throwable t) {
                    // Network or conversion failures are logged and their message is shown in a
                    // dialog.
                    LogUtils.logThrowable(LoginActivity.class.getSimpleName(),t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(LoginActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError(LoginActivity.class.getSimpleName(),e);
        }
    }
    @Override
    public void onRequestApproved() {

    }

    @Override
    public void onRequestDeclined() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCountryCode:
                showCountryPicker();
                break;
            case R.id.btnGetOtp:
                toggleKeyboard();
                // Without a country, from the extra or the picker, the picker is opened first.
                if (selectedCountry == null) {
                    showCountryPicker();
                } else if (isPhoneValid()) {
                    try {
                        // A new token is created for each request. Any exception from creating it
                        // is rethrown unchecked and is not handled on this screen.
                        String apiToken = JwtTokenUtil.createToken();
                        requestLoginOtp(selectedCountry, phoneEdit.getText().toString().trim(),apiToken);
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
        setupSharedTransition();
        setContentView(R.layout.activity_login);
        phoneEdit= findViewById(R.id.etContactNumber);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        readCountryFromIntent();
        initToolbar();
        toolbar.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.color_white, null));
        toolbar.setElevation(0.0f);
        setToolbarTitle("");
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black), PorterDuff.Mode.SRC_ATOP);
        countryCodeView= findViewById(R.id.tvCountryCode);
        taglineView= findViewById(R.id.ivGetMovingWith);
        taglineView.setText(getString(R.string.text_tag_line));
        countryCodeView.setOnClickListener(this);
        // An extra country with an empty dialling code shows a blank code. selectedCountry itself
        // stays set, so onClick will not open the picker for it.
        if (selectedCountry != null && !selectedCountry.getCountryPhoneCode().isEmpty()) {
            countryCodeView.setText(selectedCountry.getCountryPhoneCode());
        }else {
            countryCodeView.setText("");
        }
        getOtpButton=  findViewById(R.id.btnGetOtp);
        getOtpButton.setOnClickListener(this);
        // Long press does nothing on the number field.
        phoneEdit.setLongClickable(false);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text that starts with 0 empties the whole field; typing 0 as the first digit
                // leaves the field blank. setText fires this watcher again, but the empty text no
                // longer starts with 0, so the clearing stops there.
                if (phoneEdit.getText().toString().startsWith("0")) {
                    phoneEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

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
