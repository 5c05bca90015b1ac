package com.jalnoria.eber.utils;

import android.app.Activity;
import android.app.Application;

import com.paypal.checkout.PayPalCheckout;
import com.paypal.checkout.createorder.CurrencyCode;

/**
 * Pays an amount through PayPal Checkout in the given currency and reports approval or
 * cancellation to the listener.
 */
public class PaypalHelper {
    private final CurrencyCode currencyCode;
    private PaypalListener listener;

    private PaypalHelper(CurrencyCode currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Only the currency is kept; the application and activity are not used.
     */
    public static PaypalHelper create(Application application, Activity activity,
                                      CurrencyCode currencyCode) {
        return new PaypalHelper(currencyCode);
    }

    /**
     * PayPal Checkout needs no set-up before a start here.
     */
    public void initialize() {
    }

    public void setApprovalListener(PaypalListener listener) {
        this.listener = listener;
    }

    /**
     * The listener set at this moment is passed to the checkout. Set it before starting, since a
     * later setApprovalListener does not reach a payment already running.
     */
    public void startPayment(String amount) {
        PayPalCheckout.startCheckout(amount, currencyCode, listener);
    }

    public interface PaypalListener extends PayPalCheckout.Callbacks {
    }
}
