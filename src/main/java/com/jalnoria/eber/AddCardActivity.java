/*
 * Collects a cardholder name and card details, then saves the card through an asynchronous chain.
 * The save icon validates the input and, when a Stripe client exists, asks the server for a
 * setup-intent client secret. The card is then confirmed with Stripe against that secret, and the
 * outcome comes back through onActivityResult. On success, the resulting payment method id is
 * posted to the server and the screen finishes with RESULT_OK. One progress dialog is opened when
 * the chain starts and is dismissed by whichever branch ends it. onCreate must run first, since it
 * binds both inputs and only calls initStripe when a Stripe key is stored.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;

import com.cabe.rider.R;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.UiUtils;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.SetupIntentResult;
import com.stripe.android.model.ConfirmSetupIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;
import com.stripe.android.model.SetupIntent;
import com.stripe.android.model.StripeIntent;
import com.stripe.android.view.CardMultilineWidget;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddCardActivity extends BaseActivity {
    private EditText cardHolderNameInput;
    /**
     * Stripe's card widget; validateInputs relies on its validateAllFields and createSetupIntent
     * on its getPaymentMethodCard.
     */
    private CardMultilineWidget cardInputWidget;

    /**
     * Last step of the chain, reached only from onActivityResult after the setup intent succeeded.
     * paymentMethodId is the id Stripe attached to that intent, and it is sent together with the
     * session token and user id from preferences.
     */
    private void saveCard(String paymentMethodId) {
        UiUtils.showProgressDialog(this);
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("type", 10);
            requestParam.put("payment_method", paymentMethodId);
            requestParam.put("token", preferenceHelper.getSessionToken());
            requestParam.put("user_id", preferenceHelper.getUserId());
            ApiService service = ApiHelper.createRetrofit(ServerConfig.baseUrl).create(ApiService.class);
            service.addCard(ApiHelper.toJsonBody(requestParam)).enqueue(new Callback<IsSuccessResponse>() {
                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    // When isResponseValid returns false, the body is never read and the screen
                    // stays open.
                    if (parseContent.isResponseValid(response)) {
                        IsSuccessResponse isSuccessResponse = response.body();
                        if (isSuccessResponse.isSuccess()) {
                            // Reports success to the screen that launched this one before closing.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UiUtils.showErrorCode(isSuccessResponse.getErrorCode(), AddCardActivity.this);
                        }
                    }
                }

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    // Retrofit calls onFailure for transport-level errors, such as no connection
                    // or a body that cannot be converted, so the throwable's message is what the
                    // user sees.
                    LogUtils.logThrowable(AddCardActivity.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(AddCardActivity.this, 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }


    /**
     * Runs from the toolbar done icon wired in onCreate. Stripe is contacted only after validation
     * passes. If no Stripe client is available, an error dialog is shown and no server call is
     * made.
     */
    private void onSaveClicked(View view) {
        if (validateInputs()) {
            if (stripe != null) {
                createSetupIntent();
            } else {
                new CardErrorDialog(this, this, getString(R.string.msg_error_stripe)).show();
            }
        }
    }

    /**
     * Requests a setup intent and confirms it with the entered card information.
     * The outcome of the confirmation is handled in the onActivityResult method.
     */
    private void createSetupIntent() {
        UiUtils.showProgressDialog(this);
        ApiService service = ApiHelper.createRetrofit(ServerConfig.baseUrl).create(ApiService.class);
        // getCards is called with an empty map. Of its answer only the success flag and the client
        // secret are used; the secret ties the confirmation below to a setup intent created by the
        // server.
        service.getCards(new HashMap<>()).enqueue(new Callback<CardsResponse>() {
            @Override
            public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                // On an invalid or unsuccessful answer, the dialog is dismissed and nothing more
                // happens here.
                if (parseContent.isResponseValid(response)) {
                    CardsResponse cardsResponse = response.body();
                    if (cardsResponse.isSuccess()) {
                        // Step 1. Create PaymentMethodParams
                        if (cardInputWidget != null) {
                            PaymentMethodCreateParams.Card card = cardInputWidget.getPaymentMethodCard();
                            // validateAllFields already passed in onSaveClicked, so the widget is
                            // expected to yield a card; a null one fails at once with a
                            // NullPointerException.
                            Objects.requireNonNull(card);
                            // Phone is plain concatenation of country code and contact, for
                            // example "+1" and "5550100" give "+15550100".
                            PaymentMethodCreateParams paymentMethodCreateParams = PaymentMethodCreateParams.create(card, new PaymentMethod.BillingDetails.Builder().setName(cardHolderNameInput.getText().toString())
                                    .setEmail(preferenceHelper.getEmail())
                                    .setPhone(preferenceHelper.getCountryPhoneCode() + preferenceHelper.getContact()).build());


                            // Stripe may show its own authentication screen. The progress dialog
                            // stays up, and the outcome arrives in onActivityResult rather than in
                            // this callback.
                            stripe.confirmSetupIntent(AddCardActivity.this, ConfirmSetupIntentParams.create(paymentMethodCreateParams, cardsResponse.getClientSecret()));
                        }
                    } else {
                        UiUtils.dismissProgressDialog();
                    }
                } else {
                    UiUtils.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<CardsResponse> call, Throwable t) {
                UiUtils.dismissProgressDialog();
                LogUtils.logThrowable(AddCardActivity.class.getSimpleName(), t);
                UiUtils.showMessageDialog(AddCardActivity.this, 0, t.getMessage());
            }
        });
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Called through the connectivity listener registered in onResume.
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {

    }

    /**
     * Checks run in order and only the first failure is reported, so an empty name wins over an
     * invalid card. The text watcher in onCreate clears any text starting with a space, so a
     * non-empty name here never begins with one.
     */
    protected boolean validateInputs() {
        String inputErrorMsg = null;
        if (cardHolderNameInput.getText().toString().isEmpty()) {
            inputErrorMsg = getString(R.string.msg_please_enter_valid_name);
            cardHolderNameInput.requestFocus();
        } else if (!cardInputWidget.validateAllFields()) {
            inputErrorMsg = getString(R.string.msg_card_invalid);
        }
        if (inputErrorMsg != null) {
            UiUtils.showToast(inputErrorMsg, AddCardActivity.this);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestDeclined() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handle the result of stripe.confirmSetupIntent
        if (stripe != null) {
            // onSetupResult checks requestCode, so results from unrelated requests are not routed
            // to this callback.
            stripe.onSetupResult(requestCode, data, new ApiResultCallback<SetupIntentResult>() {
                @Override
                public void onSuccess(SetupIntentResult result) {
                    SetupIntent setupIntent = result.getIntent();
                    StripeIntent.Status status = setupIntent.getStatus();
                    // Only Succeeded goes on to saveCard, which takes over the dialog. Any status
                    // not listed here, such as one still needing a payment method or action, is shown
                    // as failed authentication.
                    if (status == StripeIntent.Status.Succeeded) {
                        saveCard(setupIntent.getPaymentMethodId());

                    } else if (status == StripeIntent.Status.Canceled) {
                        UiUtils.dismissProgressDialog();
                        UiUtils.showToast(getString(R.string.error_payment_cancel), AddCardActivity.this);
                    } else if (status == StripeIntent.Status.Processing) {
                        UiUtils.dismissProgressDialog();
                        UiUtils.showToast(getString(R.string.error_payment_processing), AddCardActivity.this);
                    } else {
                        UiUtils.dismissProgressDialog();
                        UiUtils.showToast(getString(R.string.error_payment_auth), AddCardActivity.this);
                    }
                }

                @Override
                public void onError(Exception e) {
                    // An error while Stripe retrieves the result ends the chain here, with the
                    // exception message shown as a toast.
                    UiUtils.dismissProgressDialog();
                    UiUtils.showToast(e.getMessage(), AddCardActivity.this);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_cards));
        cardHolderNameInput = findViewById(R.id.etCardHolderName);
        cardHolderNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any text beginning with a space is wiped. For example, typing " Ann" empties the
                // field as soon as the leading space is entered.
                if (cardHolderNameInput.getText().toString().startsWith(" ")) {
                    // Setting empty text fires this watcher once more, but "" does not start with
                    // a space, so it does not loop.
                    cardHolderNameInput.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cardInputWidget = findViewById(R.id.stripeCard);
        // The toolbar done icon is the only save trigger; the onClick override below does nothing.
        setToolbarIcon(AppCompatResources.getDrawable(this, R.drawable.ic_done_black_24dp), AddCardActivity.this::onSaveClicked);
        // initStripe is skipped when no Stripe key is stored; onSaveClicked and onActivityResult
        // both check stripe for null before using it.
        if (!TextUtils.isEmpty(preferenceHelper.getStripeKey())) {
            initStripe();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Request and connectivity listeners are registered again every time the screen resumes.
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }
}
