/*
 * Android screen where a user sees saved cards and the wallet balance, tops up the wallet, chooses
 * a default card, deletes cards and turns wallet use on or off. onCreate wires the views, builds
 * the card list and gateway spinner over two shared lists, then loadCardsAndWallet fills both
 * lists from the server; later actions mostly read paymentGateways.get(0) to pick a flow. Top-ups
 * go through submitWalletPayment, which either confirms a Stripe payment intent, updates the
 * balance at once, or opens PayStackPaymentActivity under request codes 334 to 336. Those results,
 * and the stripe client's own result, come back through onActivityResult. A socket listener
 * registered in onCreate and removed in onDestroy turns server payment events into UI updates and
 * local broadcasts on the main thread.
 */
package com.jalnoria.eber;

import app.adapters.CardAdapter;
import app.adapters.PaymentGatewayAdapter;
import app.booking.FeedbackFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.NotificationDialog;
import com.jalnoria.eber.models.datamodels.Card;
import com.jalnoria.eber.models.datamodels.PaymentGateway;
import com.jalnoria.eber.models.responsemodels.AddWalletResponse;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.PaypalHelper;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentActivity extends BaseActivity {

    /**
     * Both flags come from intent extras in onCreate. When either is true the skip button is
     * hidden and back leaves the screen normally instead of showing the exit dialog. isFromInvoice
     * also makes a successful default-card change close the screen through onBackPressed.
     */
    private boolean isFromDrawer, isFromInvoice = false;
    /**
     * Position in cards of the card being made default. It must be set before setDefaultCard is
     * called, because that call's success callback flags cards.get(selectedCardIndex) rather than
     * looking the card up by id.
     */
    private int selectedCardIndex = 0;
    private MyFontButton walletHistoryButton, skipPaymentButton, addCardButton;
    private MyFontEdittextView walletAmountInput;
    /**
     * Its checked state is loaded from isUseWallet on each successful load, and a click sends the
     * new state to the server as 1 or 0.
     */
    private SwitchCompat walletSwitch;
    private MyFontTextView walletAmountText, submitWalletText;
    private MyTitleFontTextView noItemText;
    private MyAppTitleFontTextView creditCardTitle;
    /**
     * Its visibility doubles as the state of the two-step add and submit control: visible means
     * the amount input is open, and both submitWalletAmount and onBackPressed branch on it.
     */
    private LinearLayout walletSubmitLayout;
    private RecyclerView cardRecyclerView;
    /**
     * The card adapter is built on this same instance, so it is cleared and refilled in place,
     * never replaced.
     */
    private ArrayList<Card> cards;
    private CardAdapter cardAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set only through selectCard. When it is null, submitWalletAmount takes the no-card branch,
     * which accepts just gateway ids 12, 14 and 15 and otherwise asks the user to add a card.
     */
    private Card selectedCard;
    private Spinner gatewaySpinner;
    /**
     * Shared with the spinner adapter. Most payment decisions look only at the element at index 0.
     */
    private ArrayList<PaymentGateway> paymentGateways;
    private PaymentGatewayAdapter gatewayAdapter;
    /**
     * Created only when a load reports gateway type 14; while it is null the type 14 top-up branch
     * does nothing.
     */
    private PaypalHelper paypalHelper;
    /**
     * Obtained in onCreate before the socket listener is registered, so handlePaymentEvent can
     * broadcast as soon as events arrive.
     */
    private LocalBroadcastManager broadcastManager;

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (33 == requestCode && RESULT_OK == resultCode) {
            loadCardsAndWallet();
        } else if (334 == requestCode || 335 == requestCode
                || 336 == requestCode) {
            if (resultCode == RESULT_OK) {
                UiUtils.showToast(getString(R.string.message_code_91), PaymentActivity.this);
                toggleWalletInput(false);
                loadCardsAndWallet();
            } else if (resultCode == 101) {
                loadCardsAndWallet();
            } else {
                UiUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
            }
        }
        // Every result, whatever its request code, is also handed to the stripe client, so the
        // callback below sees the outcome of the stripe.confirmPayment call made in
        // submitWalletPayment.
        if (stripe != null) {
            stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult result) {
                    handleResult(result);
                }

                @Override
                public void onError(@NonNull Exception e) {
                    // The progress dialog from submitWalletPayment is still showing at this point,
                    // so each exit path here has to dismiss it.
                    UiUtils.dismissProgressDialog();
                    UiUtils.showToast(e.getMessage(), PaymentActivity.this);
                }

                // Succeeded passes the intent id to addWalletFromPaymentIntent, which credits the
                // wallet and dismisses the dialog in its own callback. Canceled, Processing and
                // RequiresPaymentMethod dismiss the dialog and show a matching toast. Any other
                // status takes no branch.
                private void handleResult(PaymentIntentResult paymentIntentResult) {
                    PaymentIntent paymentIntent = paymentIntentResult.getIntent();
                    StripeIntent.Status status = paymentIntent.getStatus();
                    if (status == StripeIntent.Status.Succeeded) {
                        addWalletFromPaymentIntent(paymentIntent.getId());
                    } else if (status == StripeIntent.Status.Canceled) {
                        UiUtils.dismissProgressDialog();
                        UiUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
                    } else if (status == StripeIntent.Status.Processing) {
                        UiUtils.dismissProgressDialog();
                        UiUtils.showToast(getString(R.string.error_payment_processing), PaymentActivity.this);
                    } else if (status == StripeIntent.Status.RequiresPaymentMethod) {
                        UiUtils.dismissProgressDialog();
                        UiUtils.showToast(getString(R.string.error_payment_auth), PaymentActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (walletSubmitLayout.getVisibility() == View.VISIBLE) {
            toggleWalletInput(false);
        } else if (isFromDrawer || isFromInvoice) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            showExitDialog(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnWalletHistory:
                openWalletHistory();
                break;
            case R.id.btnSkipPayment:
                // User type 1 goes to the main drawer; any other type goes to the document screen
                // with false.
                if (preferenceHelper.getUserType() == 1) {
                    openMainDrawer();
                } else {
                    openDocumentScreen(false);
                }
                break;
            case R.id.tvSubmitWalletAmount:
                submitWalletAmount();
                break;
            case R.id.switchWalletUsed:
                // The switch has already flipped when the click arrives, so its current checked
                // state is the value the user wants, sent as 1 for on and 0 for off.
                int isWalletUsed = walletSwitch.isChecked() ? 1 : 0;
                updateWalletUsage(isWalletUsed);
                break;
            case R.id.btnAddCard:
                // Walks the gateways in list order and acts on the first whose id is 13, 10 or 11;
                // other ids are skipped and an empty list does nothing. Ids 13 and 11 call
                // startPayStackCheckout with that id, and 10 opens AddCardActivity under request
                // code 33. Example: for the list [12, 11], 12 is skipped and 11 starts the
                // checkout.
                if (!paymentGateways.isEmpty()) {
                    for (PaymentGateway paymentGateway : paymentGateways) {
                        if (paymentGateway.getId() == 13) {
                            startPayStackCheckout(13);
                            break;
                        } else if (paymentGateway.getId() == 10) {
                            startActivityForResult(new Intent(PaymentActivity.this, AddCardActivity.class),
                                    33);
                            break;
                        } else if (paymentGateway.getId() == 11) {
                            startPayStackCheckout(11);
                            break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        initToolbar();
        setToolbarBackground(false, R.color.color_white, R.dimen.toolbar_elevation);
        skipPaymentButton = findViewById(R.id.btnSkipPayment);
        skipPaymentButton.setOnClickListener(this);
        noItemText = findViewById(R.id.tvNoItem);
        creditCardTitle = findViewById(R.id.tvCreditCard);
        addCardButton = findViewById(R.id.btnAddCard);
        addCardButton.setOnClickListener(this);
        walletAmountText = findViewById(R.id.tvWalletAmount);
        submitWalletText = findViewById(R.id.tvSubmitWalletAmount);
        submitWalletText.setOnClickListener(this);
        walletSubmitLayout = findViewById(R.id.llSubmitWalletAmount);
        walletAmountInput = findViewById(R.id.etWalletAmount);
        walletSwitch = findViewById(R.id.switchWalletUsed);
        gatewaySpinner = findViewById(R.id.spinnerPaymentGateWay);
        walletHistoryButton = findViewById(R.id.btnWalletHistory);
        walletHistoryButton.setOnClickListener(this);
        walletSwitch.setOnClickListener(this);
        // The event name is built from the user id, quotes included, and onDestroy builds the same
        // string so that the same handler is removed.
        listenForPaymentEvents("'paytabs_" + preferenceHelper.getUserId() + "'");
        cards = new ArrayList<Card>();

        if (getIntent() != null) {
            // Both flags are read from the extras bundle; a missing key gives false.
            isFromDrawer = getIntent().getExtras().getBoolean("is_click_inside_drawer");
            isFromInvoice = getIntent().getExtras().getBoolean("is_from_invoice");
            if (isFromDrawer || isFromInvoice) {
                setToolbarTitle(getResources().getString(R.string.text_payments));
                skipPaymentButton.setVisibility(View.GONE);
            }
        }
        toolbarButton.setTextColor(getResources().getColor(R.color.color_app_button));
        // The list and spinner are built before the first load so that its callback has adapters
        // to notify.
        setupCardList();
        setupGatewaySpinner();
        loadCardsAndWallet();
        if (!TextUtils.isEmpty(preferenceHelper.getStripeKey())) {
            initStripe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the socket handler for this screen's event; the shared socket connection itself
        // stays open.
        stopListeningPaymentEvents("'paytabs_" + preferenceHelper.getUserId() + "'");
    }

    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * Only the visible branch changes the skip button label; hiding the list leaves the label as
     * it was.
     */
    private void showCardList(boolean isVisible) {
        if (isVisible) {
            noItemText.setVisibility(View.GONE);
            cardRecyclerView.setVisibility(View.VISIBLE);
            skipPaymentButton.setText(getResources().getString(R.string.text_continue_or_next));
        } else {
            noItemText.setVisibility(View.VISIBLE);
            cardRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * One view, submitWalletText, drives both steps, so its label flips between submit and add.
     * Opening clears any earlier amount and focuses the field. Closing leaves the typed text in
     * place, which submitWalletAmount and addWalletFromPaymentIntent depend on, since both read
     * the amount after the input is closed.
     */
    private void toggleWalletInput(boolean openInput) {
        if (openInput) {
            walletSubmitLayout.setVisibility(View.VISIBLE);
            walletAmountInput.getText().clear();
            walletAmountInput.requestFocus();
            walletAmountText.setVisibility(View.GONE);
            submitWalletText.setText(R.string.text_submit);
        } else {
            walletSubmitLayout.setVisibility(View.GONE);
            walletAmountText.setVisibility(View.VISIBLE);
            submitWalletText.setText(R.string.text_add);
        }
    }

    /**
     * Sends the wallet-use flag with the session credentials. On success nothing else happens,
     * because the switch already shows the new state; a false isSuccess shows the server error
     * code, and a network failure shows the throwable message.
     */
    private void updateWalletUsage(int isWalletUsed) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("is_use_wallet", isWalletUsed);
            ApiHelper.getRetrofit()
                    .create(ApiService.class)
                    .updateWalletUsage(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            UiUtils.dismissProgressDialog();
                            if (parseContent.isResponseValid(response)) {
                                if (!response.body().isSuccess()) {
                                    UiUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Asks the server for type 10 cards and wallet data. On success it replaces both shared lists,
     * shows the formatted balance, sets the wallet switch, selects the default card and hides the
     * add-card controls for some gateway types. Called at start-up and again after top-ups, card
     * additions and socket events.
     */
    private void loadCardsAndWallet() {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            ApiHelper.
                    createRetrofit(ServerConfig.BASE_URL)
                    .create(ApiService.class)
                    .getCardsAndWallet(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (parseContent.isResponseValid(response)) {
                                CardsResponse cardsResponse = response.body();
                                // A null body after a valid response throws NullPointerException
                                // here, before any list is touched.
                                Objects.requireNonNull(cardsResponse);
                                if (cardsResponse.isSuccess()) {
                                    // Clear and addAll refill the list in place, because the card
                                    // adapter keeps this same instance; assigning a new list would
                                    // leave the adapter showing stale data.
                                    cards.clear();
                                    cards.addAll(cardsResponse.getCard());
                                    paymentGateways.clear();
                                    paymentGateways.addAll(cardsResponse.getPaymentGateway());
                                    gatewayAdapter.notifyDataSetChanged();
                                    // The balance is priceFormat output, a space, then the
                                    // currency code. For example, if priceFormat renders 25.5 as
                                    // 25.50 and the code is USD, the text is 25.50 USD.
                                    String walletAmount = parseContent.priceFormat.format(cardsResponse.getWallet())
                                            + " " + cardsResponse.getWalletCurrencyCode();
                                    walletAmountText.setText(walletAmount);
                                    walletSwitch.setChecked(cardsResponse.getIsUseWallet() == 1);
                                    // The first card with isDefault 1 is selected. If none is
                                    // flagged, selectedCard keeps its earlier value, which is null
                                    // on the first load. selectCard does not change
                                    // selectedCardIndex.
                                    int len = cards.size();
                                    if (len > 0) {
                                        showCardList(true);
                                        for (int i = 0; i < len; i++) {
                                            if (1 == cards.get(i).getIsDefault()) {
                                                selectCard(i);
                                                break;
                                            }
                                        }
                                    } else {
                                        showCardList(false);
                                    }
                                    // Gateway types 12 and 15 hide the add-card button and title.
                                    // Type 14 hides them too and builds PaypalHelper with
                                    // CurrencyCode.valueOf on the wallet currency code, which
                                    // throws IllegalArgumentException for a code that is not one
                                    // of that enum's constants. Any other type leaves both views
                                    // as they were.
                                    if (cardsResponse.getPaymentGatewayType() == 12
                                            || cardsResponse.getPaymentGatewayType() == 15) {
                                        addCardButton.setVisibility(View.GONE);
                                        creditCardTitle.setVisibility(View.GONE);
                                    } else if (cardsResponse.getPaymentGatewayType() == 14) {
                                        addCardButton.setVisibility(View.GONE);
                                        creditCardTitle.setVisibility(View.GONE);
                                        paypalHelper = PaypalHelper.create(getApplication(), PaymentActivity.this,
                                                CurrencyCode.valueOf(cardsResponse.getWalletCurrencyCode()));
                                        paypalHelper.initialize();
                                    }
                                }
                            }
                            // Dismissed after every branch, including an invalid response or a
                            // false isSuccess.
                            UiUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Sends the gateway type with the session credentials. On success it opens
     * PayStackPaymentActivity with the returned authorization_url under request code 33, so a
     * RESULT_OK return reloads cards and wallet. An unsuccessful HTTP status or a false isSuccess
     * only dismisses the dialog, with no message.
     */
    private void startPayStackCheckout(final int paymentGatewayType) {
        UiUtils.showProgressDialog(this);
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", preferenceHelper.getUserId());
        map.put("token", preferenceHelper.getSessionToken());
        map.put("payment_gateway_type", paymentGatewayType);
        map.put("type", 10);

        ApiHelper
                .createRetrofit(ServerConfig.BASE_URL)
                .create(ApiService.class)
                .initPayStack(map)
                .enqueue(new Callback<CardsResponse>() {
                    @Override
                    public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                        UiUtils.dismissProgressDialog();
                        if (response.isSuccessful()) {
                            if (response.body().isSuccess()) {
                                Intent intent = new Intent(PaymentActivity.this, PayStackPaymentActivity.class);
                                intent.putExtra("authorization_url", response.body().getAuthorizationUrl());
                                startActivityForResult(intent, 33);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call, Throwable t) {
                        LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                    }
                });
    }

    /**
     * Slides the history screen in from the right to match the back animation used by this screen.
     */
    private void openWalletHistory() {
        startActivity(new Intent(PaymentActivity.this, WalletHistoryActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The first tap opens the amount input; the second tap closes it, hides the keyboard, checks
     * the amount and picks a flow from paymentGateways.get(0). With a selected card, ids 10, 11
     * and 13 are accepted, and 10 also needs the stripe client. Without one, ids 12, 14 and 15 are
     * accepted and anything else asks the user to add a card.
     */
    private void submitWalletAmount() {
        if (walletSubmitLayout.getVisibility() == View.VISIBLE) {
            // The input is closed before the amount is read; that is fine because closing keeps
            // the text and only opening clears it.
            toggleWalletInput(false);
            toggleKeyboard();
            try {
                if (selectedCard != null) {
                    // Only the empty string and the literal text 0 are rejected here; any other
                    // text goes to Double.parseDouble, and the NumberFormatException it may throw
                    // is caught below with the same message.
                    if (!TextUtils.isEmpty(walletAmountInput.getText().toString())
                            && !TextUtils.equals(walletAmountInput.getText().toString(), "0")) {
                        // Example: gateways [10] with stripe null shows the stripe error dialog
                        // and sends nothing; gateways [11] sends the parsed amount with type 11.
                        if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 10) {
                            if (stripe != null) {
                                submitWalletPayment(Double.parseDouble(walletAmountInput.getText().toString()), 10, false);
                            } else {
                                new NotificationDialog(this, getString(R.string.msg_error_stripe)) {
                                    @Override
                                    public void onCloseClicked() {
                                        dismiss();
                                    }
                                }.show();
                            }
                        } else if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 11) {
                            submitWalletPayment(Double.parseDouble(walletAmountInput.getText().toString()), 11, false);
                        } else if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 13) {
                            submitWalletPayment(Double.parseDouble(walletAmountInput.getText().toString()), 13, false);
                        }
                    } else {
                        UiUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
                    }

                } else {
                    // No-card branch: there is no emptiness check here, so an empty amount makes
                    // Double.parseDouble throw NumberFormatException and shows the enter-valid
                    // toast.
                    if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 12) {
                        submitWalletPayment(Double.parseDouble(walletAmountInput.getText().toString()), 12, false);
                    } else if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 14) {
                        if (paypalHelper != null) {
                            // The listener is set again before each payment, so the latest
                            // approval always goes to addWalletFromPaymentIntent with a null id;
                            // the amount is passed as raw text and read again from the input at
                            // that point.
                            paypalHelper.setApprovalListener(new PaypalHelper.PaypalListener() {
                                            @Override
                                            public void onApprove(@NonNull ApprovalData approvalData) {
                                                addWalletFromPaymentIntent(null);
                                            }

                                            @Override
                                            public void onCancel() {
                                                UiUtils.showToast(PaymentActivity.this.getString(R.string.error_payment_cancel), PaymentActivity.this);
                                            }

                                        }
                            );
                            paypalHelper.startPayment(walletAmountInput.getText().toString());
                        }
                    } else if (!paymentGateways.isEmpty() && paymentGateways.get(0).getId() == 15) {
                        submitWalletPayment(Double.parseDouble(walletAmountInput.getText().toString()), 15, false);
                    } else {
                        UiUtils.showToast(getResources().getString(R.string.msg_plz_add_credit_card), this);
                    }

                }
            } catch (NumberFormatException e) {
                UiUtils.showToast(getResources().getString(R.string.msg_plz_enter_valid), this);
            }

        } else {
            toggleWalletInput(true);
        }
    }

    /**
     * Credits the wallet after an external payment: it is called with the Stripe intent id after
     * Succeeded, or with null after PayPal approval. JSONObject.put with a null value removes the
     * key, so the PayPal request has no payment_intent_id and instead carries gateway type 14, the
     * typed amount and the last_four value.
     */
    private void addWalletFromPaymentIntent(final String paymentIntentId) {
        UiUtils.showProgressDialog(PaymentActivity.this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("payment_intent_id", paymentIntentId);
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            if (!paymentGateways.isEmpty()
                    && paymentGateways.get(0).getId() == 14) {
                jsonObject.put("payment_gateway_type", 14);
                // The amount comes from the input text that toggleWalletInput(false) left in place
                // when submitWalletAmount closed the input.
                jsonObject.put("wallet", walletAmountInput.getText().toString());
                jsonObject.put("last_four", "paypal");
            }
            ApiHelper.getRetrofit()
                    .create(ApiService.class)
                    .addWallet(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<AddWalletResponse>() {
                        @Override
                        public void onResponse(Call<AddWalletResponse> call, Response<AddWalletResponse> response) {
                            UiUtils.dismissProgressDialog();
                            if (parseContent.isResponseValid(response)) {
                                // On success the balance label is replaced with the server's new
                                // wallet value and currency code.
                                if (response.body().isSuccess()) {
                                    walletAmountText.setText(String.format("%s %s", parseContent.priceFormat
                                            .format(response.body().getWallet()), response.body().getWalletCurrencyCode()));
                                    toggleWalletInput(false);
                                    UiUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<AddWalletResponse> call, Throwable t) {
                            LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * index is the adapter position at the time the delete was confirmed, and it is used both for
     * the request and to remove the row locally on success. The request also carries the first
     * gateway's id when the gateway list is not empty.
     */
    private void deleteCard(final int index) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("type", 10);
            jsonObject.put("card_id", cards.get(index).getId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("user_id", preferenceHelper.getUserId());
            if (!paymentGateways.isEmpty()) {
                jsonObject.put("payment_gateway_type", paymentGateways.get(0).getId());
            }
            ApiHelper.createRetrofit(ServerConfig.BASE_URL)
                    .create(ApiService.class)
                    .deleteCard(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (parseContent.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // isDefault must be read before the card is removed from the
                                    // list.
                                    boolean isDefaultCard = cards.get(index).getIsDefault() == 1;
                                    cards.remove(index);
                                    cardAdapter.notifyItemRemoved(index);
                                    showCardList(!cards.isEmpty());
                                    if (isDefaultCard && !cards.isEmpty()) {
                                        // Set before setDefaultCard because its callback flags the
                                        // card at selectedCardIndex; the first remaining card
                                        // becomes the new default.
                                        selectedCardIndex = 0;
                                        setDefaultCard(cards.get(selectedCardIndex).getId());
                                    }
                                } else {
                                    // Error code 464 opens the payment-pending dialog, which
                                    // offers an email to the admin; other codes use the generic
                                    // error display.
                                    if (response.body().getErrorCode() == 464) {
                                        showPaymentPendingDialog();
                                    } else {
                                        UiUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                    }
                                }
                            }
                            UiUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Asks the server to start a wallet top-up of amount through the given gateway type, with
     * isVerify sent as is_for_retry; every call here passes false. The response decides the next
     * step: a Stripe confirmation, a direct balance update, or a web page in
     * PayStackPaymentActivity whose result returns to onActivityResult.
     */
    private void submitWalletPayment(double amount, final int paymentGatewayType, final boolean isVerify) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("amount", amount);
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", preferenceHelper.getSessionToken());
            jsonObject.put("payment_gateway_type", paymentGatewayType);
            jsonObject.put("is_for_retry", isVerify);

            ApiHelper.createRetrofit(ServerConfig.BASE_URL)
                    .create(ApiService.class)
                    .submitPayment(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<CardsResponse>() {
                        @Override
                        public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                            if (parseContent.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    // Type 10 confirms the returned payment method and client
                                    // secret with Stripe and leaves the progress dialog open;
                                    // onActivityResult later passes the outcome to
                                    // stripe.onPaymentResult, whose callback dismisses it.
                                    if (paymentGatewayType == 10) {
                                        ConfirmPaymentIntentParams confirmParams =
                                                ConfirmPaymentIntentParams.createWithPaymentMethodId(
                                                        response.body().getPaymentMethod(),
                                                        response.body().getClientSecret()
                                                );
                                        stripe.confirmPayment(PaymentActivity.this, confirmParams);
                                    } else if (paymentGatewayType == 11) {
                                        UiUtils.dismissProgressDialog();
                                        walletAmountText.setText(String.format("%s %s", parseContent.priceFormat
                                                .format(response.body().getWallet()), response.body().getWalletCurrencyCode()));
                                        toggleWalletInput(false);
                                        UiUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                                    } else if (paymentGatewayType == 12 && !TextUtils.isEmpty(response.body().getHtmlForm())) {
                                        UiUtils.dismissProgressDialog();
                                        Intent intent = new Intent(PaymentActivity.this, PayStackPaymentActivity.class);
                                        intent.putExtra("payu_html", response.body().getHtmlForm());
                                        startActivityForResult(intent, 334);
                                    } else if (paymentGatewayType == 13
                                            && !TextUtils.isEmpty(response.body().getAuthorizationUrl())) {
                                        UiUtils.dismissProgressDialog();
                                        Intent intent = new Intent(PaymentActivity.this, PayStackPaymentActivity.class);
                                        intent.putExtra("authorization_url", response.body().getAuthorizationUrl());
                                        startActivityForResult(intent, 335);
                                    } else if (paymentGatewayType == 15 && !TextUtils.isEmpty(response.body().getHtmlForm())) {
                                        UiUtils.dismissProgressDialog();
                                        Intent intent = new Intent(PaymentActivity.this, PayStackPaymentActivity.class);
                                        intent.putExtra("payu_html", response.body().getHtmlForm());
                                        startActivityForResult(intent, 336);
                                    } else {
                                        UiUtils.dismissProgressDialog();
                                        UiUtils.showToast(getString(R.string.something_went_wrong), PaymentActivity.this);
                                    }
                                } else {
                                    UiUtils.dismissProgressDialog();
                                    // With no required parameter, the first non-empty of error and
                                    // errorMessage is shown, otherwise the error code. With one,
                                    // VerifyPaymentDialog collects it and its result goes to
                                    // submitGatewayWalletPayment.
                                    if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                        if (!TextUtils.isEmpty(response.body().getError())) {
                                            UiUtils.showToast(response.body().getError(), PaymentActivity.this);
                                        } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
                                            UiUtils.showToast(response.body().getErrorMessage(), PaymentActivity.this);
                                        } else {
                                            UiUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                        }
                                    } else {
                                        showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                    }
                                }
                            } else {
                                UiUtils.dismissProgressDialog();
                            }
                        }

                        @Override
                        public void onFailure(Call<CardsResponse> call, Throwable t) {
                            LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Sends the fields VerifyPaymentDialog collected, plus the session credentials, type 10 and
     * payment_gateway_type 11, which this method always uses. Success updates the balance like the
     * direct type 11 path; a failure is handled as in submitWalletPayment, so another required
     * parameter opens a fresh dialog and the verification can repeat.
     */
    private void submitGatewayWalletPayment(HashMap map) {
        UiUtils.showProgressDialog(this);
        map.put("user_id", preferenceHelper.getUserId());
        map.put("token", preferenceHelper.getSessionToken());
        map.put("type", 10);
        map.put("payment_gateway_type", 11);
        ApiHelper.createRetrofit(ServerConfig.BASE_URL)
                .create(ApiService.class)
                .submitGatewayPayment(map)
                .enqueue(new Callback<CardsResponse>() {
                    @Override
                    public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
                        UiUtils.dismissProgressDialog();
                        // The dialog is dismissed before validation here, so every path, including
                        // an invalid response, has already closed it.
                        if (ParseContent.getInstance().isResponseValid(response)) {
                            if (response.body().isSuccess()) {
                                walletAmountText.setText(String.format("%s %s", parseContent.priceFormat
                                        .format(response.body().getWallet()), response.body().getWalletCurrencyCode()));
                                toggleWalletInput(false);
                                UiUtils.showMessageCode(response.body().getMessage(), PaymentActivity.this);
                            } else {
                                if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                    if (!TextUtils.isEmpty(response.body().getError())) {
                                        UiUtils.showToast(response.body().getError(), PaymentActivity.this);
                                    } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
                                        UiUtils.showToast(response.body().getErrorMessage(), PaymentActivity.this);
                                    } else {
                                        UiUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                    }
                                } else {
                                    showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CardsResponse> call, Throwable t) {
                        LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                    }
                });
    }

    /**
     * Sends cardId with the first gateway's id when there is one. On success it clears every local
     * default flag, flags the card at selectedCardIndex and redraws through selectCard, so callers
     * must set selectedCardIndex to that card's position first, as onSelectCard and deleteCard do.
     * When opened from an invoice, the screen then closes.
     */
    private void setDefaultCard(String cardId) {
        UiUtils.showProgressDialog(this);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("card_id", cardId);
            if (!paymentGateways.isEmpty()) {
                jsonObject.put("payment_gateway_type", paymentGateways.get(0).getId());
            }
            jsonObject.put("token", preferenceHelper.getSessionToken());
            ApiHelper
                    .createRetrofit(ServerConfig.BASE_URL)
                    .create(ApiService.class)
                    .setDefaultCard(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            if (parseContent.isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    for (Card card : cards) {
                                        card.setIsDefault(0);
                                    }
                                    cards.get(selectedCardIndex).setIsDefault(1);
                                    selectCard(selectedCardIndex);
                                    // From an invoice, choosing a card finishes the flow, and
                                    // onBackPressed leaves the screen because isFromInvoice is
                                    // true.
                                    if (isFromInvoice) {
                                        onBackPressed();
                                    }
                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(), PaymentActivity.this);
                                }
                            }
                            UiUtils.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
                            UiUtils.dismissProgressDialog();
                            UiUtils.showMessageDialog(PaymentActivity.this, 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Updates only the local selection and redraws the whole list; it changes neither
     * selectedCardIndex nor the server's default.
     */
    private void selectCard(int cardIndex) {
        selectedCard = cards.get(cardIndex);
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * The adapter is given the shared cards list, so refilling that list in place and notifying is
     * enough to redraw it. Tapping a card makes it the server default at once; deleting asks for
     * confirmation first.
     */
    private void setupCardList() {
        layoutManager = new LinearLayoutManager(this);
        cardRecyclerView = findViewById(R.id.card_recycler_view);
        cardRecyclerView.setHasFixedSize(true);
        cardRecyclerView.setLayoutManager(layoutManager);
        cardAdapter = new CardAdapter(this, cards) {
            @Override
            public void onDeleteCard(int index) {
                // Deletion is refused with a toast while currentTrip has a trip number.
                if (currentTrip.getTripNumber() != null) {
                    UiUtils.showToast(getResources().getString(R.string.error_delete_card), PaymentActivity.this);
                } else {
                    confirmDeleteCard(index);
                }
            }

            @Override
            public void onSelectCard(int index) {
                // Stored before the request so the success callback flags this same position.
                selectedCardIndex = index;
                setDefaultCard(cards.get(selectedCardIndex).getId());
            }
        };
        cardRecyclerView.setAdapter(cardAdapter);
    }

    /**
     * The list must exist before the adapter is built on it, and before loadCardsAndWallet or any
     * click reads paymentGateways; onCreate calls this first.
     */
    private void setupGatewaySpinner() {
        paymentGateways = new ArrayList<PaymentGateway>();
        gatewayAdapter = new PaymentGatewayAdapter(this, paymentGateways);
        gatewaySpinner.setAdapter(gatewayAdapter);
    }

    /**
     * The position is captured when the dialog opens and passed to deleteCard only if the user
     * confirms.
     */
    private void confirmDeleteCard(final int cardPosition) {
        new BigLabelDialog(this,
                getResources().getString(R.string.text_delete_card),
                getResources().getString(R.string.msg_are_you_sure),
                getResources().getString(R.string.text_ok),
                getResources().getString(R.string.text_cancel)) {
            @Override
            public void onYesClicked() {
                deleteCard(cardPosition);
                dismiss();
            }

            @Override
            public void onNoClicked() {
                dismiss();
            }
        }.show();
    }

    /**
     * Shown for error code 464 from deleteCard; the confirm button dismisses the dialog, then
     * calls sendEmailToAdmin.
     */
    private void showPaymentPendingDialog() {
        new BigLabelDialog(this,
                getResources().getString(R.string.text_payment_pending),
                getResources().getString(R.string.error_code_464),
                getResources().getString(R.string.text_email),
                getResources().getString(R.string.text_cancel)) {
            @Override
            public void onYesClicked() {
                dismiss();
                sendEmailToAdmin();
            }

            @Override
            public void onNoClicked() {
                dismiss();
            }
        }.show();
    }

    /**
     * The dialog collects requiredParam for the given reference id and passes its map to
     * submitGatewayWalletPayment after closing itself.
     */
    private void showRequiredParamDialog(String requiredParam, String referenceId) {
        new VerifyPaymentDialog(this, requiredParam, referenceId) {
            @Override
            public void sendVerification(HashMap map) {
                dismiss();
                submitGatewayWalletPayment(map);
            }
        }.show();
    }

    /**
     * Connects the shared socket if it is not connected yet. Removing any handler for eventName
     * before adding one means a repeated call leaves exactly one handler.
     */
    private void listenForPaymentEvents(final String eventName) {
        SocketManager socketManager = SocketManager.getInstance();
        if (!socketManager.isConnected()) {
            socketManager.connect();
        }
        LogUtils.logInfo(className, eventName + "--> listen -->" + eventName);

        socketManager.getSocket().off(eventName);
        // The handler runs on the socket's thread, so onPaymentEvent moves the work to the UI
        // thread.
        socketManager.getSocket().on(eventName, args -> onPaymentEvent(eventName, args));

    }

    /**
     * Needed because handlePaymentEvent changes views and shows toasts, which must happen on the
     * main thread.
     */
    private void onPaymentEvent(final String eventName, final Object... args) {
        runOnUiThread(() -> handlePaymentEvent(args, eventName));
    }

    /**
     * Removes only this event's handler; the shared socket stays connected for other users of
     * SocketManager.
     */
    private void stopListeningPaymentEvents(final String eventName) {
        SocketManager socketManager = SocketManager.getInstance();
        socketManager.getSocket().off(eventName);
    }

    /**
     * Expects a JSONObject as the first argument; the cast throws ClassCastException for anything
     * else. A true payment_status with action 1 and a message shows it and broadcasts close;
     * action 1 without a message reloads, broadcasts success and shows the success toast. Action 2
     * with a message shows it and broadcasts close; without one it only reloads. Any other action
     * does nothing. Example: {"payment_status":true,"action":1} reloads and sends
     * action_payment_success.
     */
    private void handlePaymentEvent(final Object[] args, String eventName) {
        JSONObject jsonObject = (JSONObject) args[0];
        LogUtils.logInfo(className, eventName + "--> on -->" + jsonObject);
        try {
            if (jsonObject.has("payment_status") && jsonObject.getBoolean("payment_status")) {
                if (jsonObject.has("action") && jsonObject.getInt("action") == 1) {
                    if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                        UiUtils.showToast(jsonObject.getString("msg"), PaymentActivity.this);
                        sendLocalBroadcast("action_close_payment_activity");
                    } else {
                        loadCardsAndWallet();
                        sendLocalBroadcast("action_payment_success");
                        UiUtils.showToast(getString(R.string.message_code_91), PaymentActivity.this);
                    }
                } else if (jsonObject.has("action") && jsonObject.getInt("action") == 2) {
                    if (jsonObject.has("msg") && !TextUtils.isEmpty(jsonObject.getString("msg"))) {
                        UiUtils.showToast(jsonObject.getString("msg"), PaymentActivity.this);
                        sendLocalBroadcast("action_close_payment_activity");
                    } else {
                        loadCardsAndWallet();
                    }
                }
            } else {
                // A missing or false payment_status counts as a cancelled payment: the progress
                // dialog is closed, the cancel toast is shown and the close broadcast is sent.
                UiUtils.dismissProgressDialog();
                UiUtils.showToast(getString(R.string.error_payment_cancel), PaymentActivity.this);
                sendLocalBroadcast("action_close_payment_activity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an intent carrying only the action string, with no extras, through
     * LocalBroadcastManager, so it reaches only receivers in this app's process.
     */
    private void sendLocalBroadcast(String action) {
        Intent intent = new Intent(action);
        broadcastManager.sendBroadcast(intent);
    }
}
