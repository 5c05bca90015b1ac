/*
 * Handles the server's reply to a tip payment and chooses how the payment is finished. A
 * successful reply is checked in order. An HTML form or an authorization URL opens
 * PayStackPaymentActivity, with the result coming back to the fragment as 334 or 335. Gateway type
 * 14 starts PayPal checkout. A payment method is handed to Stripe. Anything else submits the
 * feedback at once. A failed reply shows an error or opens the fragment's verification dialog.
 */
package app.booking;

import android.content.Intent;
import android.text.TextUtils;

import com.jalnoria.eber.BaseActivity;
import com.jalnoria.eber.PayStackPaymentActivity;
import com.jalnoria.eber.PaymentActivity;
import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.PaypalHelper;
import com.jalnoria.eber.utils.UiUtils;
import com.paypal.checkout.createorder.CurrencyCode;
import com.stripe.android.model.ConfirmPaymentIntentParams;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TipPaymentCallback implements
        Callback<CardsResponse> {
    /**
     * Supplies the activity, the payment confirmation and the feedback submission, both here and
     * in PaymentApprovalListener.
     */
    final FeedbackFragment feedbackFragment;
    /**
     * The tip as sent to the server, later turned into a string for PayPal checkout and for the
     * confirmation.
     */
    final double amount;

    TipPaymentCallback(FeedbackFragment feedbackFragment, double amount) {
        this.feedbackFragment = feedbackFragment;
        this.amount = amount;

    }

    @Override
    public void onFailure(Call<CardsResponse> call, Throwable t) {
        UiUtils.dismissProgressDialog();
        LogUtils.logThrowable(PaymentActivity.class.getSimpleName(), t);
        UiUtils.showMessageDialog(feedbackFragment.getActivity(), 0, t.getMessage());
    }

    @Override
    public void onResponse(Call<CardsResponse> call, Response<CardsResponse> response) {
        if (feedbackFragment.activity.parseContent.isResponseValid(response)) {
            if (response.body().isSuccess()) {
                // The branches are tried in order, so a reply carrying both a form and an
                // authorization URL uses the form.
                if (!TextUtils.isEmpty(response.body().getHtmlForm())) {
                    Intent intent = new Intent(feedbackFragment.activity,
                            PayStackPaymentActivity.class);
                    intent.putExtra("payu_html", response.body()
                            .getHtmlForm());
                    // Started from the fragment, not the activity, so the result arrives in
                    // FeedbackFragment.onActivityResult.
                    feedbackFragment.startActivityForResult(intent,
                            334);
                } else if (!TextUtils
                        .isEmpty(response.body().getAuthorizationUrl())) {
                    Intent intent = new Intent(feedbackFragment.activity,
                            PayStackPaymentActivity.class);
                    intent.putExtra("authorization_url",
                            response.body().getAuthorizationUrl());
                    feedbackFragment.startActivityForResult(intent,
                            335);
                } else if (response.body().getPaymentGatewayType() == 14) {
                    // PayPal checkout
                    UiUtils.dismissProgressDialog();
                    // The currency comes from CurrencyCode.valueOf on the trip's code, which
                    // throws if that code is not one of the enum's names.
                    PaypalHelper paypalHelper =
                            PaypalHelper.create(
                                    feedbackFragment.activity.getApplication(),
                                    feedbackFragment.activity, CurrencyCode
                                            .valueOf(CurrentTrip
                                                    .getInstance()
                                                    .getCurrencyCode()));
                    paypalHelper.initialize();
                    paypalHelper.setApprovalListener(new PaymentApprovalListener(this, response));
                    paypalHelper.startPayment(String.valueOf(amount));
                } else if (!TextUtils
                        .isEmpty(response.body().getPaymentMethod())) {
                    if (BaseActivity.stripe != null) {
                        ConfirmPaymentIntentParams confirmPaymentIntentParams =
                                ConfirmPaymentIntentParams
                                        .createWithPaymentMethodId(response.body()
                                                .getPaymentMethod(), response.body()
                                                .getClientSecret());
                        // Stripe returns the outcome through the fragment's onActivityResult,
                        // where stripe.onPaymentResult reads it.
                        BaseActivity.stripe.confirmPayment(feedbackFragment, confirmPaymentIntentParams);
                    } else {
                        // Without a Stripe instance, no confirmation is attempted and the feedback
                        // goes out directly.
                        feedbackFragment.submitFeedback();
                    }

                } else {
                    feedbackFragment.submitFeedback();
                }

            } else {
                UiUtils.dismissProgressDialog();
                // A required parameter takes priority over any error text: it opens the
                // verification dialog, whose values are then sent by sendPaymentParams.
                if (TextUtils.isEmpty(response.body().getRequiredParam())) {
                    UiUtils.dismissProgressDialog();
                    if (TextUtils.isEmpty(response.body().getError())) {
                        UiUtils.showErrorCode(response.body().getErrorCode(), feedbackFragment.activity);
                    } else {
                        UiUtils.showToast(response.body().getError(), feedbackFragment.activity);
                    }
                } else {
                    feedbackFragment.showRequiredParamDialog(response.body()
                            .getRequiredParam(), response.body().getReference());
                }
            }
        }
    }
}
