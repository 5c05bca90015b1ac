/*
 * Shows another rider's split-fare request and, through the same two buttons, first asks whether
 * to accept and then, once the request's status is 1, which payment mode to use. It starts from
 * the request in CurrentTrip, and the owner calls updateRequest as the status changes; the buttons
 * follow the request last passed in. Accept and decline only call the abstract handlers, and
 * accept first writes the chosen mode into that request.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ParseContent;

/**
 * Another rider's request to split a fare, taken from CurrentTrip. Once accepted (status 1) it
 * asks for the payment mode, which accepting then sets on the request ("0" card, "1" cash).
 * It cannot be cancelled; the owner dismisses it when the request is settled.
 */
public abstract class SplitPaymentRequestDialog extends Dialog implements View.OnClickListener {
    private final MyFontTextView messageText;
    private final RadioGroup paymentModeGroup;
    private final RadioButton cashButton;
    private final MyFontButton acceptButton;
    private final MyFontButton declineButton;
    /**
     * The request last given to updateRequest; onClick reads its status and writes the payment
     * mode into this same object.
     */
    private SplitPaymentRequest request;

    public SplitPaymentRequestDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_split_payment_request);
        messageText = findViewById(R.id.tvDialogMessage);
        paymentModeGroup = findViewById(R.id.rgPaymentMode);
        cashButton = findViewById(R.id.rbCash);
        acceptButton = findViewById(R.id.btnAccept);
        declineButton = findViewById(R.id.btnDecline);
        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        updateRequest(CurrentTrip.getInstance().getSplitPaymentRequest());
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Shows the request; with status 1 the decline button opens the payment screen instead.
     */
    public void updateRequest(SplitPaymentRequest request) {
        this.request = request;
        messageText.setText(getContext().getString(R.string.text_split_payment_request,
                request.getFirstName() + " " + request.getLastName(),
                ParseContent.getInstance().priceFormat.format(request.getTotal())));
        boolean accepted = request.getStatus() == 1;
        // Status 1 shows the card/cash choice and relabels the buttons Submit and Payments; every
        // other status hides it and shows Yes and No.
        paymentModeGroup.setVisibility(accepted ? View.VISIBLE : View.GONE);
        acceptButton.setText(accepted ? R.string.text_submit : R.string.text_yes);
        declineButton.setText(accepted ? R.string.text_payments : R.string.text_no);
    }

    public abstract void onAccept();

    public abstract void onDecline();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            if (request.getStatus() == 1) {
                // Cash checked gives "1"; card checked or nothing checked gives "0". Before
                // acceptance the mode is left as it was.
                request.setPaymentMode(cashButton.isChecked() ? "1" : "0");
            }
            onAccept();
        } else {
            // Decline calls onDecline in every status, so the owner checks the status to tell No
            // from the payments button.
            onDecline();
        }
    }
}
