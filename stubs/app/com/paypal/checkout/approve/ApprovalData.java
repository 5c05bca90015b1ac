package com.paypal.checkout.approve;

/**
 * Stand-in for PayPal Checkout's approval data (the SDK is not served). No checkout approves here;
 * only a test builds one, to play an approval.
 */
public class ApprovalData {
    private final String orderId;
    private final Payer payer;

    public ApprovalData(String orderId, Payer payer) {
        this.orderId = orderId;
        this.payer = payer;
    }

    public String getOrderId() {
        return orderId;
    }

    public Payer getPayer() {
        return payer;
    }

    public static class Payer {
        private final String userId;

        public Payer(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }
}
