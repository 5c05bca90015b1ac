/*
 * Returns a PayPal approval to the feedback flow. It passes the tip amount from
 * TipPaymentCallback, the order and payer ids, and the tip reply's gateway type to
 * sendPaymentConfirmation.
 */
package app.booking;

import com.jalnoria.eber.models.responsemodels.CardsResponse;
import com.jalnoria.eber.utils.PaypalHelper;
import com.paypal.checkout.approve.ApprovalData;

import retrofit2.Response;

class PaymentApprovalListener implements
        PaypalHelper.PaypalListener {
    final TipPaymentCallback tipCallback;
    final Response<CardsResponse> response;

    PaymentApprovalListener(
            TipPaymentCallback tipCallback, Response<CardsResponse> response) {
        this.tipCallback = tipCallback;
        this.response = response;
    }

    @Override
    public void onApprove(ApprovalData approvalData) {
        // Approvals with no data or no payer are dropped, so no confirmation or feedback is sent.
        if (null != approvalData && null != approvalData.getPayer()) {

            tipCallback.feedbackFragment
                    .sendPaymentConfirmation(String.valueOf(tipCallback.amount),
                            approvalData.getOrderId(), approvalData.getPayer()
                                    .getUserId(),
                            response.body()
                                    .getPaymentGatewayType());
        }

    }

    @Override
    public void onCancel() {
        // Do nothing
    }
}
