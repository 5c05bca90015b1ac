package payment;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pays a finished trip from BaseActivity's pay-now dialog the way InvoiceFragment pays at trip
 * end: the server is asked to charge the trip, then a paid answer completes, a hosted page opens
 * through the activity's paymentResultLauncher, Stripe confirms the card's payment method (the
 * activity reports the outcome to notifySuccess or setRetryable), or, with no card stored, the
 * card screen opens through paymentRetryLauncher. A paid trip ends with onComplete.
 */
public class PaymentHandler {
    private final BaseActivity activity;
    private final Stripe stripe;
    private final String tripId;
    private final String userId;
    private final String token;
    private final boolean isCardAdded;
    private final Runnable onComplete;
    /**
     * True means no charge is under way. setPaymentEnabled(false) clears it, and fail, a rejected
     * notify or setRetryable(true) restore it.
     */
    private boolean retryable = true;

    public PaymentHandler(BaseActivity activity, Stripe stripe, String tripId, String userId,
                          String token, boolean isCardAdded, Runnable onComplete) {
        this.activity = activity;
        this.stripe = stripe;
        this.tripId = tripId;
        this.userId = userId;
        this.token = token;
        this.isCardAdded = isCardAdded;
        this.onComplete = onComplete;
    }

    /**
     * The dialog's pay button turns payment off while a charge runs: false sends the charge,
     * unless one is already under way.
     */
    public void setPaymentEnabled(boolean enabled) {
        // Only a false call sends anything, and only while retryable, so a double tap sends one
        // charge.
        if (enabled || !retryable) {
            return;
        }
        retryable = false;
        // The dialog is shown before the request so that every answer branch has one to dismiss.
        UiUtils.showProgressDialog(activity);
        ApiHelper.getRetrofit().create(ApiService.class).payTrip(ApiHelper.toJsonBody(tripBody(true)))
                .enqueue(new Callback<CardsResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<CardsResponse> call,
                                           @NonNull Response<CardsResponse> response) {
                        onChargeAnswered(response);
                    }

                    @Override
                    public void onFailure(@NonNull Call<CardsResponse> call, @NonNull Throwable t) {
                        fail(t);
                    }
                });
    }

    private void onChargeAnswered(Response<CardsResponse> response) {
        CardsResponse body = response.body();
        // A rejected or empty answer is a plain failure with nothing shown to the user.
        if (!ParseContent.getInstance().isResponseValid(response) || body == null) {
            fail(null);
        } else if (body.isSuccess() && body.getPaymentStatus() == 1) {
            UiUtils.dismissProgressDialog();
            onComplete.run();
        } else if (body.isSuccess() && !TextUtils.isEmpty(body.getHtmlForm())) {
            // retryable stays false while the page is open. The activity's result must restore it
            // through setRetryable, or end with complete.
            openPaymentPage("payu_html", body.getHtmlForm());
        } else if (body.isSuccess() && !TextUtils.isEmpty(body.getAuthorizationUrl())) {
            openPaymentPage("authorization_url", body.getAuthorizationUrl());
        } else if (body.isSuccess() && !TextUtils.isEmpty(body.getPaymentMethod()) && stripe != null) {
            // The progress dialog stays up through Stripe's confirmation. notifySuccess or fail
            // closes it later.
            stripe.confirmPayment(activity, ConfirmPaymentIntentParams.createWithPaymentMethodId(
                    body.getPaymentMethod(), body.getClientSecret()));
        } else if (!isCardAdded) {
            // fail runs first so the dialog is closed and a new charge can be sent when the card
            // screen returns.
            fail(null);
            activity.paymentRetryLauncher.launch(new Intent(activity, PaymentActivity.class)
                    .putExtra("is_from_invoice", true));
        } else {
            fail(null);
            UiUtils.showErrorCode(body.getErrorCode(), activity);
        }
    }

    private void openPaymentPage(String extra, String value) {
        UiUtils.dismissProgressDialog();
        activity.paymentResultLauncher.launch(new Intent(activity, PayStackPaymentActivity.class)
                .putExtra(extra, value));
    }

    /**
     * Tells the server that a payment Stripe confirmed went through (its one caller passes nulls
     * and gateway 0).
     */
    public void notifySuccess(String paymentIntentId, String cardId, int paymentGatewayType) {
        // The body is the trip request without the charge flags.
        ApiHelper.getRetrofit().create(ApiService.class)
                .submitGatewayPayment(ApiHelper.toJsonBody(tripBody(false)))
                .enqueue(new Callback<IsSuccessResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<IsSuccessResponse> call,
                                           @NonNull Response<IsSuccessResponse> response) {
                        UiUtils.dismissProgressDialog();
                        if (ParseContent.getInstance().isResponseValid(response)
                                && response.body() != null && response.body().isSuccess()) {
                            onComplete.run();
                        } else {
                            // A rejected answer allows payment again. One with no body shows
                            // nothing.
                            retryable = true;
                            if (response.body() != null) {
                                UiUtils.showErrorCode(response.body().getErrorCode(), activity);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<IsSuccessResponse> call, @NonNull Throwable t) {
                        fail(t);
                    }
                });
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }

    /**
     * The trip is paid: no further charge is sent.
     */
    public void complete() {
        // This blocks setPaymentEnabled until setRetryable(true) is called.
        retryable = false;
        UiUtils.dismissProgressDialog();
    }

    /**
     * The trip's payment request; a charge also says it is a retry of the trip's payment.
     */
    private JSONObject tripBody(boolean isCharge) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", 10);
            body.put("trip_id", tripId);
            body.put("user_id", userId);
            body.put("token", token);
            if (isCharge) {
                body.put("is_trip", true);
                body.put("is_for_retry", true);
            }
        } catch (JSONException e) {
            // A JSONException is only logged, and the body is still sent with the fields put so
            // far.
            LogUtils.logError(PaymentHandler.class.getSimpleName(), e);
        }
        return body;
    }

    /**
     * Payment is always allowed again. Only a thrown error is logged and shown; a null t just
     * closes the dialog.
     */
    private void fail(Throwable t) {
        UiUtils.dismissProgressDialog();
        retryable = true;
        if (t != null) {
            LogUtils.logThrowable(PaymentHandler.class.getSimpleName(), t);
            UiUtils.showMessageDialog(activity, 0, t.getMessage());
        }
    }
}
