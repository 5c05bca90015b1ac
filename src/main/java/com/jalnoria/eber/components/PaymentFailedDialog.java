/*
 * Reports a failed payment in a non-cancelable, full-width dialog with a title and a message. It
 * offers up to three choices: yes, no, and pay by another method, each mapped by view id to an
 * abstract callback. An empty label hides the other-payment button or the no button.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cabe.rider.R;

public abstract class PaymentFailedDialog extends Dialog implements View.OnClickListener {
    private final MyAppTitleFontTextView titleText;
    private final MyFontTextView messageText;
    private final MyFontButton yesButton;
    private final MyFontButton otherPaymentButton;
    private final MyFontButton noButton;

    public PaymentFailedDialog(Context context, String title, String message, String yesString, String noString, String otherPayment) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_failed);
        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        yesButton = findViewById(R.id.btnYes);
        otherPaymentButton = findViewById(R.id.btnPayByOtherPayment);
        yesButton.setText(yesString);
        noButton = findViewById(R.id.btnNo);
        // An empty or null otherPayment label hides the button. Its text and listener are still
        // set, but a hidden view receives no taps.
        if (!TextUtils.isEmpty(otherPayment)) {
            otherPaymentButton.setVisibility(View.VISIBLE);
        } else {
            otherPaymentButton.setVisibility(View.GONE);
        }
        otherPaymentButton.setText(otherPayment);
        // Without a no label, the no button is hidden and the other-payment button gets top and
        // bottom margins of activity_horizontal_margin. getDimension returns pixels as a float,
        // and the cast truncates, so 42.5 becomes 42.
        if (TextUtils.isEmpty(noString)) {
            noButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) otherPaymentButton.getLayoutParams();
            layoutParams.setMargins(0, (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin), 0, (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        } else {
            noButton.setText(noString);
            noButton.setOnClickListener(this);
        }
        yesButton.setOnClickListener(this);
        otherPaymentButton.setOnClickListener(this);
        titleText.setText(title);
        messageText.setText(message);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public abstract void onYesClicked();

    public abstract void onNoClicked();

    public abstract void onPayByOtherPayment();

    @Override
    public void onClick(View v) {
        // The view id picks among the three callbacks; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btnYes) {
            onYesClicked();
        } else if (id == R.id.btnNo) {
            onNoClicked();
        } else if (id == R.id.btnPayByOtherPayment) {
            onPayByOtherPayment();
        }
    }
}
