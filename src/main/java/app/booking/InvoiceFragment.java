/*
 * Shows a finished trip's invoice and guides the rider through paying for it. onCreateView starts
 * loadInvoice. Its reply is bound into the views and into the shared currentTrip and CurrentTrip
 * state. The trip's payment status and mode then decide whether to show a waiting screen, ask the
 * server to charge the card, or ask for a wallet top-up. sendPaymentRequest reads the server's
 * reply and hands off to PayStackPaymentActivity, PayPal or a Stripe confirmation whose outcome
 * returns through onActivityResult. Failures open a PaymentFailedDialog offering retry, another
 * card or the wallet, and the toolbar's done button confirms the invoice.
 */
package app.booking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.MainDrawerActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.CustomCircularProgressView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.components.MyFontTextViewMedium;
import com.jalnoria.eber.components.PaymentFailedDialog;
import com.jalnoria.eber.components.VerifyPaymentDialog;
import com.jalnoria.eber.models.datamodels.CityType;
import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.models.datamodels.TripDetailOnSocket;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.InvoiceResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.PaypalHelper;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;
import app.adapters.InvoiceAdapter;
import app.adapters.ListItemBase;
import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.StripeIntent;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself with the activity as its DrawerResultListener in onCreate. Every server call
 * reads the trip id, user id and, for most calls, the session token from
 * activity.preferenceHelper.
 */
public class InvoiceFragment extends BaseDrawerFragment implements
        MainDrawerActivity.DrawerResultListener {

    /**
     * Animated view inside progressDialog. dismissProgressDialog acts only once this is set, so it
     * does nothing before showProgressDialog has built a dialog at least once.
     */
    private CustomCircularProgressView progressView;
    /**
     * Currency formatter for the current trip's currency code, set in onViewCreated.
     * bindTripDetails uses it for the total, the minimum fare text, the per-person cash amount and
     * the invoice rows.
     */
    private NumberFormat numberFormat;
    private ImageView paymentImage;
    private TextView paymentWith, invoiceNumber, distance, tripTime,
            total, totalText, payInfo;
    private MyFontTextViewMedium tripType;
    private MyFontTextView minFareApplied;
    private RecyclerView invoiceList;
    /**
     * progressDialog is this fragment's own full-height spinner, separate from the shared UiUtils
     * progress dialog that the payment calls use. processDialog is the non-cancelable screen shown
     * while a card payment is still pending.
     */
    private Dialog progressDialog, processDialog;
    /**
     * At most one failed-payment dialog is kept. showPaymentFailedDialog returns early while it is
     * showing, and dismissPaymentDialog clears the reference so a fresh dialog can be built.
     */
    private PaymentFailedDialog paymentFailedDialog;


    /**
     * All four launchers are registered as field initializers, so registration happens when the
     * fragment is constructed, before it starts, as the Activity Result API requires. This one
     * receives the result of PaymentActivity opened from the failed dialog's add-card button.
     */
    private final ActivityResultLauncher<Intent> paymentActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPaymentActivityFailed
    );

    /**
     * Receives the result of PaymentActivity opened from the insufficient-balance dialog.
     * onPaymentActivityDone reloads the invoice so the wallet state is checked again.
     */
    private final ActivityResultLauncher<Intent> walletLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPaymentActivityDone
    );

    /**
     * Receives the result of the HTML-form checkout started by sendPaymentRequest.
     */
    private final ActivityResultLauncher<Intent> payStackLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPayStackResultFailed
    );

    /**
     * Receives the result of the authorization-URL checkout started by sendPaymentRequest.
     */
    private final ActivityResultLauncher<Intent> authorizationLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onAuthorizationResultFailed);

    /**
     * Dismisses only a dialog that is showing while the activity is not finishing. In any other
     * case the reference is kept, and a later showPaymentFailedDialog call sees that it is not
     * showing and replaces it.
     */
    private void dismissPaymentDialog() {
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing() && !activity.isFinishing()) {
            paymentFailedDialog.dismiss();
            paymentFailedDialog = null;
        }
    }

    /**
     * Asks the server to charge the trip. isForRetry is true only when the user presses pay again
     * in the failed dialog; loadInvoice passes false. The server's reply chooses the next step: an
     * external checkout, PayPal, a reload, or a Stripe confirmation.
     */
    private void sendPaymentRequest(boolean isForRetry) {
        UiUtils.showProgressDialog(activity);
        // The body carries the trip, user and session token from preferences, plus is_trip set to
        // true. A JSONException from put is only logged, and in that case the shared progress
        // dialog shown above stays open.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("is_trip", true);
            jsonObject.put("is_for_retry", isForRetry);

            ApiHelper.createRetrofit(ServerConfig.baseUrl)
                    .create(ApiService.class)
                    .payTrip(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<>() {
                        @Override
                        public void onResponse(@NonNull Call<CardsResponse> call, @NonNull Response<CardsResponse> response) {
                            if (activity.parseContent.isResponseValid(response)) {
                                // A successful response that carries an error text falls through
                                // all of these branches and only shows that error as a toast,
                                // further down, with the progress dialog dismissed.
                                if (Objects.requireNonNull(response.body()).isSuccess()) {
                                    if (TextUtils.isEmpty(response.body().getError())) {
                                        // The branches are checked in order and the first match
                                        // wins. For example, a reply holding both an HTML form and
                                        // an authorization URL opens the form. Message code 109 is
                                        // checked before the authorization URL, and the gateway
                                        // type and payment status only after both.
                                        if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                                            UiUtils.dismissProgressDialog();
                                            Intent intent = new Intent(activity, PayStackPaymentActivity.class);
                                            // REORDER_TO_FRONT brings an existing
                                            // PayStackPaymentActivity instance forward instead of
                                            // stacking a new one. Its result comes back through
                                            // payStackLauncher.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            intent.putExtra("payu_html", response.body().getHtmlForm());
                                            payStackLauncher.launch(intent);
                                        } else if (response.body().getMessage() != null && response.body().getMessage().equals("109")) {
                                            // Closes any open failed dialog, then shows the
                                            // message mapped to this code. No checkout is started.
                                            dismissPaymentDialog();
                                            UiUtils.showMessageCode(response.body().getMessage(), activity);
                                            UiUtils.dismissProgressDialog();
                                        } else if (!TextUtils.isEmpty(response.body().getAuthorizationUrl())) {
                                            UiUtils.dismissProgressDialog();
                                            // The authorization checkout uses the same activity,
                                            // but with the authorization_url extra and without the
                                            // reorder flag. A non-OK result there shows the card
                                            // variant of the failed dialog.
                                            Intent authorizationIntent = new Intent(activity, PayStackPaymentActivity.class);
                                            authorizationIntent.putExtra("authorization_url", response.body().getAuthorizationUrl());
                                            authorizationLauncher.launch(authorizationIntent);
                                        } else if (response.body().getPaymentGatewayType() == 14) {
                                            // 14 is the PayPal gateway
                                            UiUtils.dismissProgressDialog();
                                            // CurrencyCode.valueOf needs the trip's currency code
                                            // to match one of the enum's constant names exactly.
                                            // Any other string throws IllegalArgumentException,
                                            // and a null code throws NullPointerException.
                                            PaypalHelper paypalHelper = PaypalHelper.create(activity.getApplication(),
                                                    activity,
                                                    CurrencyCode.valueOf(CurrentTrip.getInstance().getCurrencyCode()));
                                            paypalHelper.initialize();
                                            paypalHelper.setApprovalListener(new PaypalHelper.PaypalListener() {
                                                @Override
                                                public void onApprove(ApprovalData approvalData) {
                                                    // The PayPal order id is sent as the payment id and
                                                    // the payer id as the card id. An approval without a
                                                    // payer sends nothing, and the progress dialog has
                                                    // already been dismissed above.
                                                    if (approvalData != null && approvalData.getPayer() != null) {
                                                        submitGatewayPayment(approvalData.getOrderId(),
                                                                approvalData.getPayer().getUserId(),
                                                                response.body().getPaymentGatewayType());
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {
                                                    // A cancelled PayPal flow shows the non-card
                                                    // variant, which has no add-card button.
                                                    showPaymentFailedDialog(false);
                                                }
                                            });
                                            // The amount is the text form of currentTrip's total,
                                            // which loadInvoice copied from the invoice before any
                                            // payment request is sent from it.
                                            paypalHelper.startPayment(String.valueOf(activity.currentTrip.getTotal()));
                                        } else {
                                            if (response.body().getPaymentStatus() == 1) {
                                                // Reloading dismisses the shared progress dialog and
                                                // shows the fragment's own spinner until the
                                                // refreshed invoice arrives.
                                                loadInvoice();
                                            } else {
                                                // Stripe needs both a payment method id and a client
                                                // secret. Without a configured Stripe instance a
                                                // toast is shown.
                                                if (BaseActivity.stripe != null && !TextUtils.isEmpty(response.body().getPaymentMethod()) && !TextUtils.isEmpty(response.body().getClientSecret())) {
                                                    ConfirmPaymentIntentParams confirmPaymentIntentParams = ConfirmPaymentIntentParams
                                                            .createWithPaymentMethodId(response.body().getPaymentMethod(), response.body().getClientSecret());
                                                    // Passing the fragment as host makes Stripe return
                                                    // its outcome through this fragment's
                                                    // onActivityResult. The shared progress dialog stays
                                                    // up until that handler dismisses it or submits the
                                                    // payment.
                                                    BaseActivity.stripe.confirmPayment(InvoiceFragment.this, confirmPaymentIntentParams);
                                                } else {
                                                    UiUtils.dismissProgressDialog();
                                                    UiUtils.showToast(getString(R.string.msg_stripe_not_added), requireContext());
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An unsuccessful reply that names a required parameter opens
                                    // the verification dialog for it. Otherwise the card variant
                                    // of the failed dialog is shown, which offers retry and
                                    // add-card.
                                    UiUtils.dismissProgressDialog();
                                    if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                        showPaymentFailedDialog(true);
                                    } else {
                                        showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                    }
                                }
                                if (!TextUtils.isEmpty(response.body().getError())) {
                                    UiUtils.dismissProgressDialog();
                                    UiUtils.showToast(response.body().getError(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<CardsResponse> call, @NonNull Throwable t) {
                            UiUtils.dismissProgressDialog();
                            LogUtils.logThrowable(logTag, t);
                            // Network failures dismiss the spinner and show the throwable's
                            // message in a dialog. No failed-payment dialog is opened.
                            UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Fetches the invoice and binds it. The shared progress dialog is dismissed first, so when
     * this runs from a payment reply only the fragment's own spinner is left on screen.
     */
    private void loadInvoice() {
        UiUtils.dismissProgressDialog();
        showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            Call<InvoiceResponse> invoiceResponseCall = ApiHelper.getRetrofit()
                    .create(ApiService.class)
                    .getInvoice(ApiHelper.toJsonBody(jsonObject));
            invoiceResponseCall.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<InvoiceResponse> call,
                                       @NonNull Response<InvoiceResponse> response) {
                    // The spinner is dismissed before the validity check, so it goes away on every
                    // reply, valid or not.
                    dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            Trip trip = response.body().getTrip();
                            // The invoice's payment mode and total are copied into currentTrip so
                            // later payment steps use these values, such as the PayPal amount in
                            // sendPaymentRequest.
                            activity.currentTrip.setPaymentMode(trip.getPaymentMode());
                            activity.currentTrip.setTotal(trip.getTotal());
                            bindTripDetails(trip, response.body().getTripService());
                            // payment mode 0 is card, 1 is cash
                            if (trip.getPaymentStatus() == 0 &&
                                    trip.getPaymentMode() == 0) {
                                // A card trip with status 0 shows the waiting screen. It stays
                                // until a later reload takes another branch. For example, a socket
                                // update that reloads with status 2 closes it and calls
                                // sendPaymentRequest(false).
                                showPaymentProcessDialog(activity);
                            } else if (trip.getPaymentStatus() == 2 &&
                                    trip.getPaymentMode() == 0) {
                                dismissProcessDialog();
                                sendPaymentRequest(false);
                            } else if (trip.isUseWallet() && response.body().getUserWallet() < 0) {
                                // Reached only when neither card case matched. For example, a cash
                                // trip (mode 1) that uses the wallet and gets a balance of -3
                                // shows the insufficient-balance dialog.
                                dismissProcessDialog();
                                showInsufficientBalanceDialog();
                            } else {
                                dismissProcessDialog();
                            }
                        } else {
                            // An unsuccessful invoice reply leaves the views as they were and only
                            // shows the error code's message.
                            UiUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<InvoiceResponse> call, @NonNull Throwable t) {
                    LogUtils.logThrowable(InvoiceFragment.class.getSimpleName(), t);
                    dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("InvoiceFragment", e);
        }
    }

    /**
     * Keeps the dialog reference, so showPaymentProcessDialog's guard passes and it builds a new
     * dialog the next time it is needed.
     */
    private void dismissProcessDialog() {
        if (processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
    }

    /**
     * The result code is ignored. Every return from the add-card PaymentActivity opens the card
     * variant of the failed dialog again, and the user retries from there.
     */
    private void onPaymentActivityFailed(ActivityResult result) {
        showPaymentFailedDialog(true);
    }

    private void onPaymentActivityDone(ActivityResult onActivityResult) {
        loadInvoice();
    }

    /**
     * Only a non-OK result reacts: it shows the non-card failed dialog and a cancel toast. An OK
     * result triggers nothing here.
     */
    private void onPayStackResultFailed(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            showPaymentFailedDialog(false);
            UiUtils.showToast(getString(R.string.error_payment_cancel), activity);
        }
    }

    /**
     * Same as the HTML-form handler, but a non-OK result shows the card variant of the failed
     * dialog.
     */
    private void onAuthorizationResultFailed(ActivityResult result) {
        if (result.getResultCode() != Activity.RESULT_OK) {
            showPaymentFailedDialog(true);
            UiUtils.showToast(getString(R.string.error_payment_cancel), activity);
        }
    }

    /**
     * isForCard picks the message text and adds the add-card button; the non-card variant passes
     * null for that button. The wallet button gets its label only when the wallet payment status
     * is 0, otherwise an empty string is passed. A call made while a dialog is already showing is
     * ignored.
     */
    private void showPaymentFailedDialog(boolean isForCard) {
        if (paymentFailedDialog != null && paymentFailedDialog.isShowing()) {
            return;
        }
        paymentFailedDialog = new PaymentFailedDialog(activity,
                activity.getResources().getString(R.string.text_payment_failed),
                activity.getResources().getString(isForCard ? R.string.msg_payment_failed : R.string.msg_payment_failed_for_payu),
                activity.getResources().getString(R.string.text_pay_agin),
                isForCard ? activity.getResources().getString(R.string.text_add_new_card) : null,
                activity.preferenceHelper.getWalletPaymentStatus() == 0 ? activity.getString(R.string.text_pay_by_wallet) : "") {
            @Override
            public void onNoClicked() {
                // The add-card button closes this dialog and opens PaymentActivity marked as
                // coming from the invoice. Its result always reopens the card failure dialog.
                dismissPaymentDialog();
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                paymentActivityLauncher.launch(intent);
            }

            @Override
            public void onPayByOtherPayment() {
                // The wallet choice leaves the failed dialog open. payWithWallet closes it only
                // when the server reports success.
                payWithWallet();
            }

            @Override
            public void onYesClicked() {
                // Retry closes the dialog and sends the charge again with is_for_retry set to
                // true.
                dismissPaymentDialog();
                sendPaymentRequest(true);
            }
        };

        // The dialog is built even when the activity is finishing, but it is only shown while the
        // activity is alive, because showing a window on a finishing activity can fail.
        if (!activity.isFinishing()) {
            paymentFailedDialog.show();
        }
    }

    /**
     * The dialog collects the field the server asked for. Its sendVerification dismisses it and
     * hands the collected values to submitPaymentParams, whose reply can open this dialog again if
     * another parameter is required.
     */
    private void showRequiredParamDialog(String requiredParam, String referenceNumber) {
        VerifyPaymentDialog verifyPaymentDialog = new VerifyPaymentDialog(requireContext(), requiredParam, referenceNumber) {
            @Override
            public void sendVerification(HashMap<String, Object> requestHashMap) {
                dismiss();
                submitPaymentParams(requestHashMap);
            }
        };
        verifyPaymentDialog.show();
    }

    private void showInsufficientBalanceDialog() {
        // onNoClicked has an empty body, so nothing is run for that button here. Yes opens
        // PaymentActivity through walletLauncher, whose result reloads the invoice.
        BigLabelDialog bigLabelDialog = new BigLabelDialog(activity,
                getResources().getString(R.string.text_payment_failed),
                getResources().getString(R.string.txt_insufficient_balance),
                getResources().getString(R.string.text_payment_pending_title), "") {
            @Override
            public void onNoClicked() {

            }

            @Override
            public void onYesClicked() {
                dismiss();
                Intent intent = new Intent(activity, PaymentActivity.class);
                intent.putExtra("is_from_invoice", true);
                walletLauncher.launch(intent);
            }
        };
        bigLabelDialog.show();
    }

    /**
     * this method use for payment done from user wallet balance
     * it called from payment failed dialog
     */

    private void payWithWallet() {
        // Uses the shared UiUtils progress dialog, which every outcome below dismisses: a valid or
        // invalid reply, or a network failure.
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());

            Call<IsSuccessResponse> isSuccessResponseCall = ApiHelper.getRetrofit()
                    .create(ApiService.class)
                    .payByWallet(ApiHelper.toJsonBody(jsonObject));
            isSuccessResponseCall.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call,
                                       @NonNull Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (activity.parseContent.isResponseValid(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            // A successful wallet payment shows the server's message code and
                            // closes the failed dialog. The invoice is not reloaded here.
                            UiUtils.showMessageCode(response.body().getMessage(), activity);
                            dismissPaymentDialog();
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), activity);
                            // Every failure shows its error code. Code 627 also calls
                            // activity.onWalletPaymentError.
                            if (response.body().getErrorCode() == 627) {
                                activity.onWalletPaymentError();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                    UiUtils.dismissProgressDialog();
                    LogUtils.logThrowable(logTag, t);
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Reports a gateway payment that has completed on the client. Only gateway 14 adds the extra
     * fields. The Stripe path calls this with null, null, 0, so its body holds just type, trip,
     * user and token.
     */
    private void submitGatewayPayment(String paymentId, String cardId, int gateway) {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", 10);
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            // PayPal payments carry the order and payer ids
            if (gateway == 14) {
                jsonObject.put("payment_gateway_type", gateway);
                jsonObject.put("payment_intent_id", paymentId);
                jsonObject.put("card_id", cardId);
                // For PayPal the last_four field gets the fixed text "paypal" rather than card
                // digits.
                jsonObject.put("last_four", "paypal");
            }

            ApiHelper.getRetrofit()
                    .create(ApiService.class)
                    .submitGatewayPayment(ApiHelper.toJsonBody(jsonObject))
                    .enqueue(new Callback<>() {
                        @Override
                        public void onResponse(@NonNull Call<IsSuccessResponse> call, @NonNull Response<IsSuccessResponse> response) {
                            // The spinner is dismissed only inside the valid-response branch. A
                            // successful submission makes no further UI change here, and a failure
                            // shows the error code.
                            if (activity.parseContent.isResponseValid(response)) {
                                UiUtils.dismissProgressDialog();
                                if (!Objects.requireNonNull(response.body()).isSuccess()) {
                                    UiUtils.showErrorCode(response.body().getErrorCode(), activity);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                            UiUtils.dismissProgressDialog();
                            LogUtils.logThrowable(logTag, t);
                            UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError("ViewPaymentActivity", e);
        }
    }

    /**
     * Fills in the caller's map in place, so values the dialog set under these five keys are
     * overwritten. The gateway type is fixed at 11, and the map goes to verifyPayment directly
     * instead of as a JSON body.
     */
    private void submitPaymentParams(HashMap<String, Object> requestHashMap) {
        UiUtils.showProgressDialog(activity);
        requestHashMap.put("user_id", activity.preferenceHelper.getUserId());
        requestHashMap.put("token", activity.preferenceHelper.getSessionToken());
        requestHashMap.put("type", 10);
        requestHashMap.put("payment_gateway_type", 11);
        requestHashMap.put("trip_id", activity.preferenceHelper.getTripId());
        ApiHelper.createRetrofit(ServerConfig.baseUrl)
                .create(ApiService.class)
                .verifyPayment(requestHashMap)
                .enqueue(new Callback<>() {
                    @Override
                    public void onResponse(@NonNull Call<CardsResponse> call, @NonNull Response<CardsResponse> response) {
                        UiUtils.dismissProgressDialog();
                        if (ParseContent.getInstance().isResponseValid(response)) {
                            if (!Objects.requireNonNull(response.body()).isSuccess()) {
                                // For a failure that needs no further parameter, the first
                                // non-empty of error text, error message or error code is shown.
                                // The card failure dialog then follows. A successful verification
                                // shows nothing here.
                                if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                                    if (!TextUtils.isEmpty(response.body().getError())) {
                                        UiUtils.showToast(response.body().getError(), activity);
                                    } else if (!TextUtils.isEmpty(response.body().getErrorMessage())) {
                                        UiUtils.showToast(response.body().getErrorMessage(), activity);
                                    } else {
                                        UiUtils.showErrorCode(response.body().getErrorCode(), activity);
                                    }
                                    showPaymentFailedDialog(true);
                                } else {
                                    showRequiredParamDialog(response.body().getRequiredParam(), response.body().getReference());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<CardsResponse> call, @NonNull Throwable t) {
                        LogUtils.logThrowable(FeedbackFragment.class.getSimpleName(), t);
                        UiUtils.dismissProgressDialog();
                        UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                    }
                });
    }

    /**
     * Writes the invoice into the views and copies provider and trip figures into the shared trip
     * state. It reads numberFormat and the view fields set in onCreateView and onViewCreated, so
     * it must run only after both.
     */
    private void bindTripDetails(Trip trip, CityType cityType) {
        String distanceUnit = UiUtils.getUnitString(activity, trip.getUnit());
        activity.currentTrip.setProviderFirstName(trip.getProviderFirstName());
        activity.currentTrip.setProviderLastName(trip.getProviderLastName());
        activity.currentTrip.setFavouriteProvider(trip.isFavouriteProvider());
        // The minimum-fare note is shown only when the min-fare flag is 1 and the trip type is 0.
        // The text joins the start label, the formatted minimum fare and the applied label,
        // separated by spaces.
        if (trip.getIsMinFareUsed() == 1 && trip.getTripType() == 0) {
            minFareApplied.setVisibility(View.VISIBLE);
            String minFareText = String.format("%s %s %s",
                    activity.getResources().getString(R.string.start_min_fare),
                    numberFormat.format(cityType.getMinFare()),
                    activity.getResources().getString(R.string.text_applied));
            minFareApplied.setText(minFareText);
        }
        // Payment mode 1 shows the cash icon and text. Every other mode shows the card icon and
        // text.
        if (trip.getPaymentMode() == 1) {
            paymentImage.setImageDrawable(
                    AppCompatResources.getDrawable(activity, R.drawable.cash));
            paymentWith.setText(activity.getResources().getString(R.string.text_payment_with_cash));
        } else {
            paymentImage.setImageDrawable(
                    AppCompatResources.getDrawable(activity, R.drawable.card));
            paymentWith.setText(activity.getResources().getString(R.string.text_payment_with_card));
        }
        invoiceNumber.setText(trip.getInvoiceNumber());
        // Distance and time use ParseContent's priceFormat for the number, not the currency
        // formatter. The text is the number followed by the unit string or the minutes label.
        distance.setText(String.format("%s %s",
                ParseContent.getInstance().priceFormat.format(trip.getTotalDistance()),
                distanceUnit));
        tripTime.setText(String.format("%s %s",
                ParseContent.getInstance().priceFormat.format(trip.getTotalTime()),
                activity.getResources().getString(R.string.text_unit_mins)));
        total.setText(numberFormat.format(trip.getTotal()));
        if (trip.getPaymentMode() == 1) {
            // Cash is split among the rider plus any split-payment users. For example, a total of
            // 30.0 with two split users gives 3 payers and 10.0 each. A null list counts only the
            // rider.
            int totalPayUser = (trip.getSplitPaymentUsers() != null) ? trip.getSplitPaymentUsers().size() + 1 : 1;
            double individualCash = trip.getTotal() / totalPayUser;
            payInfo.setText(String.format(getString(R.string.text_you_have_to_pay_this_cash), numberFormat.format(individualCash)));
            payInfo.setVisibility(View.VISIBLE);

        }
        // onViewCreated hides the total and its label, and they appear only once an invoice has
        // been bound.
        total.setVisibility(View.VISIBLE);
        totalText.setVisibility(View.VISIBLE);
        // Time, distance, unit and tip flag are stored in the CurrentTrip singleton, which other
        // code reads without this fragment.
        CurrentTrip.getInstance().setTime(trip.getTotalTime());
        CurrentTrip.getInstance().setDistance(trip.getTotalDistance());
        CurrentTrip.getInstance().setUnit(trip.getUnit());
        CurrentTrip.getInstance().setTip(trip.isIsTip());
        // Trip types 13, 12 and 11 get the city, zone and airport labels. Any other type shows the
        // fixed-price label when the fare is fixed, and hides the label otherwise.
        switch (trip.getTripType()) {
            case 13:
                tripType.setVisibility(View.VISIBLE);
                tripType.setText(activity.getResources().getString(R.string.text_city_trip));
                break;
            case 12:
                tripType.setVisibility(View.VISIBLE);
                tripType.setText(activity.getResources().getString(R.string.text_zone_trip));
                break;
            case 11:
                tripType.setVisibility(View.VISIBLE);
                tripType.setText(activity.getResources().getString(R.string.text_airport_trip));
                break;
            default:
                if (trip.isFixedFare()) {
                    tripType.setVisibility(View.VISIBLE);
                    tripType.setText(activity.getResources().getString(R.string.text_fixed_price));
                } else {
                    tripType.setVisibility(View.GONE);
                }
                break;
        }
        if (invoiceList != null) {
            // The adapter is rebuilt on each bind. The minimum-fare note's visibility is passed
            // along, so the invoice rows know whether the minimum fare was applied.
            invoiceList.setAdapter(new InvoiceAdapter(
                    activity.parseContent.getInvoiceItems(activity, trip, cityType,
                            numberFormat, minFareApplied.getVisibility() == View.VISIBLE)));
        }
    }

    /**
     * Builds a transparent, full-height, non-cancelable dialog from the payment_process layout. A
     * second call while it is showing is ignored. Only loadInvoice's other branches close it,
     * through dismissProcessDialog.
     */
    private void showPaymentProcessDialog(Context context) {
        if (processDialog != null && processDialog.isShowing()) {
            return;
        }

        processDialog = new Dialog(context);
        processDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        processDialog.setContentView(R.layout.payment_process);
        processDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        processDialog.setCancelable(false);
        WindowManager.LayoutParams layoutParams = processDialog.getWindow().getAttributes();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        processDialog.getWindow().setAttributes(layoutParams);
        processDialog.show();
    }

    /**
     * Runs when the toolbar's done button is pressed. On success, activity.onInvoiceConfirmed is
     * called only while the fragment is still added, because the reply can arrive after the
     * fragment has been detached.
     */
    private void confirmInvoice() {
        UiUtils.showProgressDialog(activity);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", activity.preferenceHelper.getUserId());
            jsonObject.put("token", activity.preferenceHelper.getSessionToken());
            jsonObject.put("trip_id", activity.preferenceHelper.getTripId());
            Call<IsSuccessResponse> confirmInvoiceCall = ApiHelper.getRetrofit()
                    .create(ApiService.class)
                    .confirmInvoice(ApiHelper.toJsonBody(jsonObject));

            confirmInvoiceCall.enqueue(new Callback<>() {
                @Override
                public void onResponse(@NonNull Call<IsSuccessResponse> call,
                                       @NonNull Response<IsSuccessResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (Objects.requireNonNull(response.body()).isSuccess()) {
                            if (isAdded()) {
                                activity.onInvoiceConfirmed();
                            }
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), activity);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                    LogUtils.logThrowable(InvoiceFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(getActivity(), 0, t.getMessage());
                }
            });
        } catch (JSONException e) {
            LogUtils.logError("InvoiceFragment", e);
        }
    }

    /**
     * Any exception thrown while dismissing, for example after the window is gone, is logged
     * instead of propagated.
     */
    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressView != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LogUtils.logError(logTag, e);
        }
    }

    /**
     * The context is cast to AppCompatActivity, so passing any other kind of Context throws
     * ClassCastException. A call while the activity is finishing, or while the spinner is already
     * showing, does nothing. Otherwise a new dialog is built and its progress view starts
     * animating.
     */
    public void showProgressDialog(Context context) {
        if (!((AppCompatActivity) context).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing())
                return;

            progressDialog = new Dialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.circuler_progerss_bar_two);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            progressView = progressDialog.findViewById(
                    R.id.ivProgressBarTwo);
            // The listener's callbacks are all empty. It is attached only because the progress
            // view expects one.
            progressView.addListener(new ListItemBase() {
                @Override
                public void onReset() {

                }

                @Override
                public void onProgressChanged(float value) {

                }

                @Override
                public void onProgressCompleted(float value) {

                }

                @Override
                public void onAnimationStateChanged(boolean animationEnd) {

                }
            });
            progressView.startAnimation();
            progressDialog.setCancelable(false);
            WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            progressDialog.getWindow().setAttributes(layoutParams);
            // A dim amount of 0 keeps the screen behind the transparent spinner from darkening.
            progressDialog.getWindow().setDimAmount(0);
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before the view exists, so drawer results can reach this
        // fragment from creation onward.
        activity.setDrawerResultListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The request is asynchronous. Its callback runs later on the main thread, after the view
        // fields below have been found, and that callback is what reads them.
        loadInvoice();
        View view = inflater.inflate(R.layout.fragment_invoice, container, false);
        paymentImage = view.findViewById(R.id.ivPaymentImage);
        paymentWith = view.findViewById(R.id.tvPaymentWith);
        invoiceNumber = view.findViewById(R.id.tvInvoiceNumber);
        tripType = view.findViewById(R.id.tvInvoiceTripType);
        minFareApplied =  view.findViewById(R.id.tvInvoiceMinFareApplied);
        distance = view.findViewById(R.id.tvInvoiceDistance);
        tripTime = view.findViewById(R.id.tvInvoiceTripTime);
        total = view.findViewById(R.id.tvInvoiceTotal);
        totalText = view.findViewById(R.id.tvTotalText);
        payInfo = view.findViewById(R.id.tvInvoicePayInfo);
        invoiceList = view.findViewById(R.id.rcvInvoice);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The socket is connected on every start, so trip updates that reach onTripDetailUpdate
        // can trigger a reload.
        SocketManager.getInstance().connect();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The formatter follows CurrentTrip's currency code, so it must be set before any invoice
        // reply is bound.
        numberFormat = activity.currencyFormatter.getCurrencyFormat(
                CurrentTrip.getInstance().getCurrencyCode());
        totalText.setVisibility(View.GONE);
        total.setVisibility(View.GONE);
        payInfo.setVisibility(View.GONE);
        activity.setToolbarBackground(false, R.color.color_white, 0);
        activity.resetToolbar();
        activity.setToolbarTitle(activity.getResources().getString(R.string.text_invoice));
        // The done icon calls confirmInvoice through onDoneClicked.
        activity.setToolbarIcon(AppCompatResources.getDrawable(activity, R.drawable.ic_done_black_24dp),
                v -> onDoneClicked(v));
        activity.toolbarButton.setBackground(
                ResourcesCompat.getDrawable(activity.getResources(),
                        R.drawable.selector_round_rect_shape_blue, null));
        invoiceList.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off so the invoice list scrolls together with its parent
        // instead of on its own.
        invoiceList.setNestedScrollingEnabled(false);
    }

    private void onDoneClicked(View view) {
        confirmInvoice();
    }

    @Override
    public void onTripDetailUpdate(TripDetailOnSocket tripDetailOnSocket) {
        // Reloads only when the update reports a changed trip and the fragment is visible. This is
        // how a pending card payment moves from the waiting screen to the next step.
        if (tripDetailOnSocket.isTripUpdated() && isVisible()) {
            loadInvoice();
        }
    }

    /**
     * This method used to manage card payment transaction result
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without a Stripe instance every result is ignored. With one, onPaymentResult reads the
        // confirmation started in sendPaymentRequest and calls back with either a result or an
        // error.
        if (BaseActivity.stripe != null) {
            BaseActivity.stripe.onPaymentResult(requestCode, data, new ApiResultCallback<PaymentIntentResult>() {
                @Override
                public void onSuccess(@NonNull PaymentIntentResult paymentIntentResult) {
                    handleResult(paymentIntentResult);
                }

                @Override
                public void onError(@NonNull Exception e) {
                    // A Stripe error shows its message, then the card failure dialog, so the user
                    // can retry or add a card.
                    UiUtils.dismissProgressDialog();
                    UiUtils.showToast(e.getMessage(), activity);
                    showPaymentFailedDialog(true);
                }

                public void handleResult(@NonNull PaymentIntentResult paymentIntentResult) {
                    // Only the Succeeded status is reported to the server, through
                    // submitGatewayPayment with no ids and gateway 0. Any other status dismisses
                    // the spinner and shows the card failure dialog.
                    if (paymentIntentResult.getIntent().getStatus() == StripeIntent.Status.Succeeded) {
                        submitGatewayPayment(null, null, 0);
                    } else {
                        UiUtils.dismissProgressDialog();
                        showPaymentFailedDialog(true);
                    }
                }
            });
        }
    }

}
