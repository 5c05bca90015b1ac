/*
 * Collects sign-up details for either a manual account, whose phone and country come from the
 * previous screen and are locked, or a social account, whose name and email are prefilled and
 * which has no password. Intent extras read in onCreate set the login type, country and phone, and
 * fetchCountryList then swaps the selected country for the server's matching entry. The register
 * button is enabled only while the terms checkbox is checked, and validateForm must pass before
 * anything is sent. When the app requires phone verification and the number is not yet verified,
 * an OTP request goes first and the OTP screen is opened for a result; a RESULT_OK return then
 * triggers the multipart register call. Back asks for confirmation before reopening MainActivity.
 */
package com.jalnoria.eber;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.cabe.rider.R;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.CountryCodeDialog;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.Country;
import com.jalnoria.eber.models.responsemodels.CountryDetailResponse;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity {
    /**
     * All five fields are bound in onCreate and read again both during validation and when the
     * register request is built.
     */
    private MyFontEdittextView
        /**
         * text to enter first name of the user.
         */
        firstNameField,
        /**
         * text to enter last name of the user.
         */
        lastNameField,
        /**
         * text to enter email of the user.
         */
        emailField,
        /**
         * text to enter password of the user.
         */
        passwordField,
        /**
         * text to display contact number of the user.
         */
        phoneField;

    private MyFontTextView
        /**
         * text to display the terms of the application.
         */
        termsText,
        /**
         * Country code view.
         */
        countryCodeText;

    private CheckBox
        /**
         * Checkbox to agree with the terms and conditions.
         */
        termsCheckBox;

    private CountryCodeDialog countryPickerDialog;
    /**
     * isVerified comes from the "is_verified" extra on manual login and, together with
     * requiresPhoneVerification, decides whether attemptRegister registers at once or verifies the
     * phone first. backConfirmed is set only by the discard dialog's Yes.
     */
    private boolean
        /**
         * flag to decide is account is verified
         */
        isVerified = false,
        /**
         * flag to decide that you should confirm before going back.
         */
        backConfirmed,
        /**
         * flag to decide is phone number verification is required.
         */
        requiresPhoneVerification;

    /**
     * readIntentExtras overwrites loginBy with the "login_by" extra whenever extras exist.
     * errorMessage is reset by validateForm and set by the first failing check; an empty value
     * means the form passed.
     */
    private String
        /**
         * This contain type of the login, manual or social.
         */
        loginBy = "manual",
        /**
         * Email received from social login.
         */
        socialEmail = "",
        /**
         * First name received from social login.
         */
        socialFirstName,
        /**
         * Last name received from social login.
         */
        socialLastName,
        /**
         * Phone_no of the user send back from previous page.
         */
        phoneNumber,
        /**
         * Country phone code.
         */
        countryPhoneCode,
        /**
         * This contain social id of the user.
         */
        socialUniqueId,
        /**
         * Country name.
         */
        countryName,
        /**
         * Error message;
         */
        errorMessage = null;
    /**
     * Starts as the intent's country, is replaced by the match found in fetchCountryList and by
     * picker choices, and is passed to the OTP screen.
     */
    private Country selectedCountry;

    private FloatingActionButton registerButton;
    /**
     * Raw list from the country response whose entries are cast to Country; it stays null until
     * that request succeeds, and the picker is built from it.
     */
    private ArrayList countryList;
    private TextInputLayout passwordLayout;

    /**
     * This method is use for launch MainActivity class.
     */
    private void openMainActivity() {
        // CLEAR_TOP with NEW_TASK starts MainActivity, and finishAffinity then closes this
        // activity and the ones below it in the task that share its affinity.
        final Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * This method is use for attempt Register API.
     */
    private void attemptRegister() {
        // Every branch creates a fresh JWT for its own request, and a failure while creating it is
        // rethrown unchecked. Example: with verification required and isVerified false, only the
        // OTP request goes out, and registration happens later through onActivityResult.
        if (validateForm()) {
            try {
                if (requiresPhoneVerification) {
                    if (isVerified) {
                        final String jwtToken = JwtTokenUtil.createToken();
                        callRegisterApi(loginBy, jwtToken);
                    } else {
                        final String jwtToken = JwtTokenUtil.createToken();
                        requestPhoneVerification(countryCodeText.getText().toString(),
                                phoneField.getText().toString(), jwtToken);
                    }
                } else {
                    final String jwtToken = JwtTokenUtil.createToken();
                    callRegisterApi(loginBy, jwtToken);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * This method is use for allow enable register button.
     */
    private void enableRegisterButton() {
        // Alpha 1 with enabled, and alpha 0.5 with disabled, keeps the button's look in step with
        // its state.
        registerButton.setEnabled(true);
        registerButton.setAlpha(1f);
    }

    /**
     * This method is use for allow disable register button.
     */
    private void disableRegisterButton() {
        registerButton.setEnabled(false);
        registerButton.setAlpha(.5f);
    }

    /**
     * This method is use for change register button enable/disable as per terms and condition.
     *
     * @param buttonView {@link CompoundButton}.
     * @param isChecked  true or false.
     */
    private void updateRegisterButtonState(@NonNull CompoundButton buttonView, boolean isChecked) {
        // Used as the checkbox listener through a method reference; buttonView is not read.
        if (isChecked) {
            enableRegisterButton();
        } else {
            disableRegisterButton();
        }
    }

    /**
     * This method is call first and read data from intent send from other screen.
     */
    private void readIntentExtras() {
        // Manual login keeps the phone, its verified flag and the country from the previous
        // screen; any other login type keeps the social profile values. Both branches derive
        // countryName and countryPhoneCode from the "country" parcelable. Without extras the
        // fields keep their defaults.
        final Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            loginBy = getIntent().getExtras().getString("login_by");
            if (TextUtils.equals(loginBy, "manual")) {
                selectedCountry = getIntent().getExtras().getParcelable("country");
                isVerified = getIntent().getExtras().getBoolean("is_verified");
                phoneNumber = getIntent().getExtras().getString("phone");
                countryName = selectedCountry.getCountryName();
                countryPhoneCode = selectedCountry.getCountryPhoneCode();
            } else {
                socialEmail = getIntent().getExtras().getString("email");
                socialFirstName = getIntent().getExtras().getString("first_name");
                socialLastName = getIntent().getExtras().getString("last_name");
                socialUniqueId = getIntent().getExtras().getString("social_unique_id");
                selectedCountry = getIntent().getExtras().getParcelable("country");
                countryName = selectedCountry.getCountryName();
                countryPhoneCode = selectedCountry.getCountryPhoneCode();
            }
        }
    }

    /**
     * This method is use for show Dialog to choose country.
     */
    private void showCountryPicker() {

        countryPickerDialog = null;
        // A new dialog is built on each open, so it lists whatever countryList holds at that
        // moment; choosing an entry applies it through selectCountry and closes the dialog.
        countryPickerDialog = new CountryCodeDialog(this, countryList) {
            @Override
            public void onCountrySelected(int position, ArrayList countryDetails) {
                selectCountry((Country) countryDetails.get(position));
                countryPickerDialog.dismiss();

            }

        };
        countryPickerDialog.show();

    }

    /**
     * This method is use for show Dialog when you go back without perform any operation.
     */
    private void showDiscardDialog() {
        BigLabelDialog dialog = new BigLabelDialog(this,
                getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.msg_not_save),
                getResources().getString(R.string.text_yes),
                getResources().getString(R.string.text_no)) {
            @Override
            public void onNoClicked() {
                dismiss();
            }

            @Override
            public void onYesClicked() {
                dismiss();
                // The flag is set before calling onBackPressed again, so the second call takes the
                // leave path instead of reopening this dialog.
                backConfirmed = true;
                onBackPressed();
            }
        };
        dialog.show();
    }

    /**
     * This method is use for call Register API.
     *
     * @param loginBy    manual or social login type.
     * @param authtToken JWT authentication token.
     */
    private void callRegisterApi(String loginBy, String authtToken) {
        UiUtils.showProgressDialog(this);
        // The form goes as multipart plain-text parts keyed by server field names.
        // social_unique_id is put empty first and replaced for social logins, since put on an
        // existing key overwrites it; social logins send an empty password.
        final HashMap<String, RequestBody> map = new HashMap<>();
        try {
            map.put("email",
                    ApiHelper.toPlainTextBody(emailField.getText().toString()));
            map.put("first_name", ApiHelper.toPlainTextBody(firstNameField.getText().toString()));
            map.put("last_name", ApiHelper.toPlainTextBody(lastNameField.getText().toString()));
            map.put("social_unique_id", ApiHelper.toPlainTextBody(""));
            map.put("device_type", ApiHelper.toPlainTextBody("android"));
            map.put("device_token", ApiHelper.toPlainTextBody(preferenceHelper.getDeviceToken()));

            if (loginBy.equalsIgnoreCase("manual")) {
                map.put("password",
                        ApiHelper.toPlainTextBody(passwordField.getText().toString()));
            } else {
                map.put("password", ApiHelper.toPlainTextBody(""));
                map.put("social_unique_id", ApiHelper.toPlainTextBody(socialUniqueId));
            }
            // Phone and code are read from the views, not from the intent values, so a picker
            // choice or a phone edited on a social login is what gets sent.
            map.put("phone", ApiHelper.toPlainTextBody(phoneField.getText().toString()));
            map.put("country_phone_code", ApiHelper.toPlainTextBody(countryCodeText.getText().toString()));
            map.put("device_timezone", ApiHelper.toPlainTextBody(UiUtils.getTimeZoneId()));
            map.put("country", ApiHelper.toPlainTextBody(countryName));
            map.put("login_by", ApiHelper.toPlainTextBody(loginBy));
            map.put("app_version", ApiHelper.toPlainTextBody(getAppVersionName()));

            Call<UserDataResponse> responseCall;
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
            responseCall = apiService.register(authtToken, null, map);
            responseCall.enqueue(new Callback<UserDataResponse>() {
                @Override
                public void onResponse(@NonNull Call<UserDataResponse> call,
                                       @NonNull Response<UserDataResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        // The trip singleton is cleared before the new user data is applied, so
                        // nothing from an earlier session carries over.
                        CurrentTrip.getInstance().clear();
                        // Routing and Firebase token generation run only when
                        // applyUserDataResponse returns true.
                        if (parseContent.applyUserDataResponse(response.body(), true, true)) {
                            routeToNextScreen();
                            generateFirebaseToken();
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<UserDataResponse> call, @NonNull Throwable t) {
                    LogUtils.logThrowable(RegisterActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(RegisterActivity.this, 0, t.getMessage());
                }
            });

        } catch (Exception e) {
            LogUtils.logError(RegisterActivity.class.getSimpleName(), e);
            // No callback will run after an exception here, so the progress dialog is dismissed in
            // this block.
            UiUtils.dismissProgressDialog();
        }
    }

    /**
     * This method is use for set country data on register screen.
     *
     * @param country This contacin the details of the country
     */
    private void selectCountry(Country country) {
        // countryName follows the selection because callRegisterApi sends it as "country", while
        // the shown code is what goes as country_phone_code.
        selectedCountry = country;
        countryCodeText.setText(country.getCountryPhoneCode());
        countryName = country.getCountryName();
    }

    /**
     * This method is use for update field When login type is social and manual.
     *
     * @param isManualLogin true for manual login, false for social login.
     */
    private void updateFormForLoginType(boolean isManualLogin) {
        // Manual login locks phone and code to the previous screen's values and shows the
        // password; social login unlocks them and hides the password, which validateContactNumber
        // then skips because it checks visibility.
        if (isManualLogin) {
            countryCodeText.setEnabled(false);
            phoneField.setEnabled(false);
            countryCodeText.setText(countryPhoneCode);
            phoneField.setText(phoneNumber);
            passwordField.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
        } else {
            countryCodeText.setEnabled(true);
            phoneField.setEnabled(true);
            passwordField.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            firstNameField.setText(socialFirstName);
            lastNameField.setText(socialLastName);
            emailField.setText(socialEmail);
            emailField.setText(socialEmail);
        }
    }

    /**
     * validates password and contact number.
     */
    private void validateContactNumber() {
        // The checks stop at the first failure: password (only while visible), then an empty
        // phone, then a phone length outside the minimum and maximum kept in preferences.
        Validator validator = ValidationUtils.validatePassword(this, passwordField.getText().toString().trim());
        if (passwordField.getVisibility() == View.VISIBLE && !validator.isValid()) {
            errorMessage = validator.getErrorMsg();
            passwordField.requestFocus();
            passwordField.setError(errorMessage);
            // CLEAR makes the toggle icon transparent so it doesn't sit over the error; the
            // password TextWatcher sets MULTIPLY back on the next edit.
            passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.CLEAR);
        } else if (TextUtils.isEmpty(phoneField.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_number);
            phoneField.setError(errorMessage);
            phoneField.requestFocus();
        } else if (UiUtils.isLengthOutOfRange(phoneField.getText().toString(),
                preferenceHelper.getMinimumPhoneNumberLength(), preferenceHelper.getMaximumPhoneNumberLength())) {
            errorMessage = getString(R.string.msg_enter_valid_number);
            phoneField.requestFocus();
            phoneField.setError(errorMessage);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5677 is the request code used when requestPhoneVerification starts the OTP screen; both
        // must match for a successful verification to lead into the register call. Any other
        // result leaves the form as it is.
        if (requestCode == 5677
                && resultCode == Activity.RESULT_OK) {
            try {
                final String jwtToken = JwtTokenUtil.createToken();
                callRegisterApi(loginBy, jwtToken);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * This method is used for requesting phone verification and opening the OTP screen.
     *
     * @param countryPhoneCode The country phone code of the user
     * @param phone            the phone number of the user.
     * @param authToken        JWT authentication token.
     */
    private void requestPhoneVerification(String countryPhoneCode, String phone,
                                          String authToken) {
        UiUtils.showProgressDialog(this);
        // Phone and code go as a JSON body; the OTP screen opens only on a success response whose
        // message is not "102".
        JSONObject requestParam = new JSONObject();
        try {

            requestParam.put("phone", phone);
            requestParam.put("country_phone_code", countryPhoneCode);
            final Call<VerificationResponse> responseCall = ApiHelper.getClient()
                    .create(ApiService.class)
                    .sendPhoneVerification(authToken, ApiHelper.toJsonBody(requestParam));
            responseCall.enqueue(new Callback<VerificationResponse>() {
                @Override
                public void onResponse(@NonNull Call<VerificationResponse> call,
                                       @NonNull Response<VerificationResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (parseContent.isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // A success response carrying "102" shows the already-registered toast
                            // and opens nothing.
                            if (TextUtils.equals("102", response.body().getMessage())) {
                                UiUtils.showToast(getResources().getString(R.string.error_user_already_register),
                                        RegisterActivity.this);
                            } else {
                                final Intent otpVerifyIntent = new Intent(RegisterActivity.this,
                                        OtpVerifyActivity.class);
                                // The OTP screen gets the selected country, the trimmed phone,
                                // socialEmail (empty on manual login) and flags marking it as
                                // opened for a result and not from forgot-password.
                                otpVerifyIntent.putExtra("country", selectedCountry);
                                otpVerifyIntent.putExtra("phone",
                                        phoneField.getText().toString().trim());
                                otpVerifyIntent.putExtra("isOpenForResult", true);
                                otpVerifyIntent.putExtra("email",
                                        socialEmail);
                                otpVerifyIntent.putExtra("isFromForgetPassword", false);
                                startActivityForResult(otpVerifyIntent,
                                        5677);
                            }
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), RegisterActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<VerificationResponse> call,
                                      @NonNull Throwable t) {
                    LogUtils.logThrowable(RegisterActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(RegisterActivity.this, 0, t.getMessage());
                }
            });

        } catch (JSONException e) {
            LogUtils.logError("SignInActivity", e);
        }
    }

    /**
     * This method is used for getting the list of countries
     */
    public void fetchCountryList() {
        // Started in onCreate before readIntentExtras, which works because Retrofit delivers the
        // callback on the main thread only after onCreate has returned and selectedCountry is set.
        Call<CountryDetailResponse> countryDetailResponseCall = ApiHelper.getClient()
                .create(ApiService.class)
                .getCountries();
        countryDetailResponseCall.enqueue(new Callback<CountryDetailResponse>() {
            @Override
            public void onResponse(@NonNull Call<CountryDetailResponse> call,
                                   @NonNull Response<CountryDetailResponse> response) {
                if (parseContent.isResponseValid(response) && response.body().getSuccess()) {
                    if ((response.body().getCountry_list() != null) && !response.body().
                            getCountry_list().isEmpty()) {
                        countryList = response.body().getCountry_list();
                        if (countryList != null && !countryList.isEmpty()) {
                            int size = countryList.size();
                            // The match defaults to the first entry; the loop takes the first
                            // entry whose upper-cased name starts with the selected country's
                            // name. Example: selected Ghana with a list [Algeria, Ghana] picks
                            // Ghana; with no prefix match Algeria is used.
                            Country match = (Country) countryList.get(0);
                            for (int i = 0; i < size; i++) {
                                if (((Country) countryList.get(i)).getCountryName()
                                        .toUpperCase()
                                        .startsWith(selectedCountry.getCountryName()
                                                .toUpperCase())) {
                                    match = (Country) countryList.get(i);
                                    break;
                                }
                            }
                            selectCountry(match);
                        }
                        // The full list is also kept on the trip singleton for other screens.
                        CurrentTrip.getInstance().setCountryCodes(response.body().getCountry_list());
                        Log.e("TAG_CODE", "getCountry_Details=====>>>>"+CurrentTrip.getInstance().getCountryCodes().size());
                        // Each entry takes the length limits of every response entry with the same
                        // phone code in turn, so entries sharing a code end up with the limits of
                        // the last such entry.
                        for (Country country : (ArrayList<Country>) countryList) {
                            for (Country countryListItem : response.body()
                                    .getCountry_list()) {
                                if (TextUtils.equals(countryListItem.getCountryPhoneCode(),
                                        country.getCountryPhoneCode())) {
                                    country.setPhoneNumberLength(countryListItem
                                            .getPhoneNumberLength());
                                    country.setPhoneNumberMinLength(countryListItem
                                            .getPhoneNumberMinLength());
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CountryDetailResponse> call,
                                  @NonNull Throwable t) {
                LogUtils.logThrowable(BaseActivity.class.getSimpleName(), t);
                UiUtils.showMessageDialog(RegisterActivity.this, 0, t.getMessage());

            }
        });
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
        // The first press opens the discard dialog; after Yes, super closes this screen and
        // MainActivity is started.
        if (backConfirmed) {
            super.onBackPressed();
            openMainActivity();
        } else {
            showDiscardDialog();
        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btnRegister) {
            attemptRegister();
        } else if (id == R.id.tvCountryCode) {
            showCountryPicker();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_register);
        initToolbar();
        // The toolbar is restyled flat and white with a black navigation icon and an empty title.
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        setToolbarTitle("");
        fetchCountryList();
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_black),
                android.graphics.PorterDuff.Mode.SRC_ATOP);
        toolbar.setElevation(0f);
        // Read once at creation, so a change to this setting takes effect only on a new screen.
        requiresPhoneVerification = preferenceHelper.isPhoneVerificationRequired();
        firstNameField = findViewById(R.id.etFirstName);
        lastNameField = findViewById(R.id.etLastName);
        emailField = findViewById(R.id.etRegisterEmailId);
        countryCodeText = findViewById(R.id.tvCountryCode);
        phoneField = findViewById(R.id.etContactNumber);
        phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordField = findViewById(R.id.etRegisterPassword);
        termsText = findViewById(R.id.tvTerms);
        registerButton = findViewById(R.id.btnRegister);
        passwordLayout = findViewById(R.id.tilPassword);
        registerButton.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        // Must run before updateFormForLoginType, which depends on loginBy and on the values this
        // sets.
        readIntentExtras();
        // The terms and privacy URLs are inserted into the HTML string, and LinkMovementMethod
        // makes its links tappable.
        String strTermsPrivacy = getResources().getString(R.string.text_trems_and_condition_main,
                preferenceHelper.getTermsUrl(), preferenceHelper.getPrivacyPolicyUrl());
        termsText.setText(UiUtils.fromHtml(strTermsPrivacy));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        updateFormForLoginType(TextUtils.equals(loginBy, "manual"));
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                passwordLayout.setPasswordVisibilityToggleTintMode(PorterDuff.Mode.MULTIPLY);
            }
        });
        // With long click off, no selection or paste menu opens from a long press on the phone
        // field.
        phoneField.setLongClickable(false);
        phoneField.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // A leading 0 empties the whole field: typing 0 first leaves it blank. setText
                // calls this watcher again with empty text, which doesn't start with 0, so it
                // doesn't loop.
                if (phoneField.getText().toString().startsWith("0")) {
                    phoneField.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        termsCheckBox = findViewById(R.id.cbTerms);
        // The button starts disabled regardless of the checkbox and changes only through the
        // checked listener.
        disableRegisterButton();
        termsCheckBox.setOnCheckedChangeListener(this::updateRegisterButtonState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        // The keyboard is hidden before the back flow, which may show the discard dialog.
        hideKeyboard();
        onBackPressed();
    }

    /**
     * validates the registration form.
     */
    protected boolean validateForm() {
        // Checks run in order and stop at the first failure. Example: first name "Ana" with an
        // empty last name sets msg_enter_lname on that field and returns false. An empty email
        // skips the email check only when preferences say it isn't required; otherwise it goes
        // through the validator.
        errorMessage = null;
        Validator emailValidator = ValidationUtils.validateEmail(this,
                emailField.getText().toString().trim());

        if (TextUtils.isEmpty(firstNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_name);
            firstNameField.requestFocus();
            firstNameField.setError(errorMessage);
        } else if (TextUtils.isEmpty(lastNameField.getText().toString().trim())) {
            errorMessage = getString(R.string.msg_enter_lname);
            lastNameField.requestFocus();
            lastNameField.setError(errorMessage);
        } else if (TextUtils.isEmpty(emailField.getText().toString().trim())
                && !preferenceHelper.isEmailRequired()) {
            validateContactNumber();
        } else if (!emailValidator.isValid()) {
            errorMessage = emailValidator.getErrorMsg();
            emailField.requestFocus();
            emailField.setError(errorMessage);
        } else {
            validateContactNumber();
        }
        // True only when no check set errorMessage.
        return TextUtils.isEmpty(errorMessage);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
