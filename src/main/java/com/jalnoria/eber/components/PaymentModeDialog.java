/*
 * Shows card and cash buttons and turns a tap into a mode number for onPaymentModeSelected; the
 * dialog does not dismiss itself, so the subclass closes it. setPaymentOptions can be called
 * before or after showing to hide either button.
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

/**
 * Card or cash choice; reports 0 for card and 1 for cash. setPaymentOptions hides a mode the city
 * does not offer.
 */
public abstract class PaymentModeDialog extends Dialog implements View.OnClickListener {
    private final MyFontButton cardButton;
    private final MyFontButton cashButton;

    public PaymentModeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_mode);
        cardButton = findViewById(R.id.btnCard);
        cashButton = findViewById(R.id.btnCash);
        cardButton.setOnClickListener(this);
        cashButton.setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 1 offers the mode, 0 hides it.
     */
    public void setPaymentOptions(int cardAvailable, int cashAvailable) {
        // Any value other than 1 hides the button, so with 2 it is hidden too, and with both flags
        // 0 no choice is left on screen.
        cardButton.setVisibility(cardAvailable == 1 ? View.VISIBLE : View.GONE);
        cashButton.setVisibility(cashAvailable == 1 ? View.VISIBLE : View.GONE);
    }

    public abstract void onPaymentModeSelected(int paymentMode);

    @Override
    public void onClick(View v) {
        // Both buttons share this listener; anything that is not btnCard counts as cash, which
        // holds because only these two buttons are registered.
        onPaymentModeSelected(v.getId() == R.id.btnCard ? 0 : 1);
    }
}
