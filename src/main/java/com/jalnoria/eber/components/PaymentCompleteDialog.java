/*
 * Builds its text from the split payment request held by CurrentTrip at construction, and the
 * owner can call updateRequest to refresh it while it is shown. The retry button only calls
 * onRetry; the dialog neither retries nor dismisses itself, and since back and outside taps are
 * disabled, the owner must dismiss it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

/**
 * The rider's share of a finished split-fare trip that is still unpaid (payment status 0) or whose
 * payment failed (2), with a pay-again button. Taken from CurrentTrip; it cannot be cancelled.
 */
public abstract class PaymentCompleteDialog extends Dialog implements View.OnClickListener {
    private final MyAppTitleFontTextView titleText;
    private final MyFontTextView messageText;

    public PaymentCompleteDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_complete);
        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        // CurrentTrip must already hold a request here, because updateRequest reads it without a
        // null check.
        updateRequest(CurrentTrip.getInstance().getSplitPaymentRequest());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public void updateRequest(SplitPaymentRequest request) {
        // Only status 2 selects the failed title; 0 and any other value show the pending one.
        titleText.setText(request.getPaymentStatus() == 2 ? R.string.text_payment_failed : R.string.text_payment_pending);
        // The share is formatted with the shared ParseContent priceFormat and inserted into the
        // message string.
        messageText.setText(getContext().getString(R.string.text_split_payment_share,
                ParseContent.getInstance().priceFormat.format(request.getTotal())));
    }

    public abstract void onRetry();

    @Override
    public void onClick(View v) {
        onRetry();
    }
}
