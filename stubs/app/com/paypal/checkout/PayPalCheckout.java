package com.paypal.checkout;

import com.paypal.checkout.approve.ApprovalData;
import com.paypal.checkout.createorder.CurrencyCode;

/**
 * Stand-in for PayPal Checkout's entry point (the SDK is not served). Nothing can be paid here: a
 * checkout never approves and always ends in onCancel, unpaid.
 */
public final class PayPalCheckout {
    public static void startCheckout(String amount, CurrencyCode currencyCode, Callbacks callbacks) {
        callbacks.onCancel();
    }

    public interface Callbacks {
        void onApprove(ApprovalData approvalData);

        void onCancel();
    }
}
