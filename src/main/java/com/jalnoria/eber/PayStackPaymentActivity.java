/*
 * Runs a payment or card-adding flow in a WebView and finishes the screen with a result code once
 * any of several signals reports the outcome. onCreate loads either HTML passed in the intent or
 * an authorization URL, then watches page navigations for known success and failure paths. At the
 * same time it listens on a per-user socket channel for a server payment event, registers a local
 * broadcast receiver for success and close actions, and arms a timeout that finishes with result
 * 101. The first signal to arrive finishes the activity, and onDestroy removes the socket handler,
 * the receiver and the timeout so none of them fires afterwards.
 */
package com.jalnoria.eber;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cabe.rider.R;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.SocketManager;
import com.jalnoria.eber.utils.UiUtils;
import com.jalnoria.eber.utils.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity lets the user make payments through a web view.
 */

public class PayStackPaymentActivity extends BaseActivity {

    private final static String LOG_TAG = "PayStackPaymentActivity";
    /**
     * Empty means card mode, which loads the URL extra; non-empty means payment mode, which also
     * makes the payments/payments path count as success.
     */
    private String paymentHtml = "";

    private IntentFilter paymentFilter;
    private LocalBroadcastManager broadcastHelper;
    private PayStackPaymentActivity.PaymentReceiver paymentReceiver;

    /**
     * Built while the activity is constructed on the main thread, so the timeout runnable also
     * runs on the main thread.
     */
    private Handler timeoutHandler = new Handler();
    private static final long PAYMENT_TIMEOUT_MS = 300000L; // 5 minutes

    /**
     * Must run before registerReceiver in onCreate, because it creates both the filter and the
     * LocalBroadcastManager that onDestroy also uses to unregister.
     */
    private void createPaymentReceiver() {
        paymentFilter = new IntentFilter();
        paymentFilter.addAction("action_close_payment_activity");
        paymentFilter.addAction("action_payment_success");
        paymentReceiver = new PayStackPaymentActivity.PaymentReceiver();
        broadcastHelper = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Expects args[0] to be a JSONObject. A true payment_status with action 2 finishes with
     * RESULT_OK when msg is missing or empty, and otherwise only toasts msg and stays open; a true
     * status with any other action is ignored. A missing or false payment_status closes the
     * progress dialog, finishes with RESULT_CANCELED and toasts the cancel message.
     */
    private void handlePaymentEvent(Object[] args, String channelName) {
        JSONObject jsonObject = (JSONObject) args[0];
        LogUtils.logInfo(LOG_TAG, channelName + "--> on -->" + jsonObject);
        try {
            if (jsonObject.has("payment_status") && jsonObject.getBoolean("payment_status")) {
                if (jsonObject.has("action") && jsonObject.getInt("action") == 2) {
                    if (!jsonObject.has("msg") || TextUtils.isEmpty(jsonObject.getString("msg"))) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        UiUtils.showToast(jsonObject.getString("msg"), this);
                    }
                }
            } else {
                UiUtils.dismissProgressDialog();
                setResult(RESULT_CANCELED);
                finish();
                UiUtils.showToast(getString(R.string.error_payment_cancel), this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchPaymentEvent(String channelName, Object[] args) {
        // Socket events are handed to the main thread here, because handling them finishes the
        // activity, shows toasts and closes the dialog.
        runOnUiThread(() -> handlePaymentEvent(args, channelName));
    }

    private void listenForPayment(final String channelName) {
        SocketManager socketManager = SocketManager.getInstance();

        // Connects the shared socket on demand so the handler registered below can receive events.
        if (!socketManager.isConnected()) {
            socketManager.connect();
        }

        LogUtils.logInfo(LOG_TAG, channelName + "--> listen -->" + channelName);
        // Removing any earlier handler first leaves exactly one on the channel, so a recreated
        // activity does not handle each event twice.
        socketManager.getSocket().off(channelName);
        socketManager.getSocket().on(channelName, args -> dispatchPaymentEvent(channelName, args));
    }

    private void stopListeningForPayment(final String channelName) {
        // Needs the exact quoted channel string used by listenForPayment; any other string leaves
        // the handler attached.
        SocketManager.getInstance().getSocket().off(channelName);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    public void onClick(View view) {
        // no-op
    }

    /**
     * Public so the nested receiver can finish with RESULT_OK.
     */
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paystack_payment);
        initToolbar();

        // A non-empty "payu_html" extra selects payment mode; otherwise the page comes from the
        // "authorization_url" extra.
        if (getIntent().hasExtra("payu_html")) {
            paymentHtml = getIntent().getStringExtra("payu_html");
        }

        WebView wvPayment = findViewById(R.id.webview);
        wvPayment.getSettings().setLoadsImagesAutomatically(true);
        wvPayment.getSettings().setDisplayZoomControls(false);
        wvPayment.getSettings().setBuiltInZoomControls(true);
        wvPayment.getSettings().setJavaScriptEnabled(true);
        wvPayment.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvPayment.getSettings().setDomStorageEnabled(true);

        if (!TextUtils.isEmpty(paymentHtml)) {
            setToolbarTitle(getResources().getString(R.string.text_payments));
            wvPayment.loadDataWithBaseURL(null, paymentHtml, "text/html", "utf-8", null);
        } else {
            setToolbarTitle(getResources().getString(R.string.text_cards));
            wvPayment.loadUrl(getIntent().getStringExtra("authorization_url"));
        }

        wvPayment.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logInfo(LOG_TAG, "URL --> " + url);

                // Checks run in order with substring matching, so a URL containing
                // add_card_success finishes with RESULT_OK before any server-path check is tried.
                // The payments/payments path counts as success only in payment mode,
                // success_payment counts in both modes, and both fail paths finish with
                // RESULT_CANCELED.
                if (url.contains("add_card_success")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (!TextUtils.isEmpty(paymentHtml) && url.contains(ServerConfig.BASE_URL + "payments/payments")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains(ServerConfig.BASE_URL + "payments/success_payment")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains(ServerConfig.BASE_URL + "payments/payment_fail")) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else if (url.contains(ServerConfig.BASE_URL + "payments/fail_stripe_intent_payment")) {
                    setResult(RESULT_CANCELED);
                    finish();
                }

                // Every branch returns the default answer, so the WebView still loads the URL even
                // after finish has been requested.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The channel is a fixed prefix plus the user id, wrapped in single quotes; onDestroy
        // rebuilds exactly this string to remove the handler.
        String paymentTag = "razorpay_" + preferenceHelper.getUserId();
        listenForPayment("'" + paymentTag + "'");
        createPaymentReceiver();
        broadcastHelper.registerReceiver(paymentReceiver, paymentFilter);
        // With no other outcome after PAYMENT_TIMEOUT_MS, finishes with result code 101, which
        // differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a timeout
        // apart.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(101);
                finish();
            }
        }, PAYMENT_TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        String paymentTag = "razorpay_" + preferenceHelper.getUserId();
        stopListeningForPayment("'" + paymentTag + "'");
        broadcastHelper.unregisterReceiver(paymentReceiver);
        // A null token removes every pending callback on this handler, the timeout included, so it
        // cannot finish an already destroyed activity.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class PaymentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive once finishing has begun are ignored, so a late event cannot
            // change the result that was already set.
            if (!isFinishing()) {
                switch (intent.getAction()) {
                    case "action_payment_success":
                        finishWithSuccess();
                        break;
                    case "action_close_payment_activity":
                        // Finishes without setting a result, so the caller gets whatever was set
                        // last, or RESULT_CANCELED if nothing was.
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

}
