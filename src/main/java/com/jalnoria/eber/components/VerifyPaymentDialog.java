/*
 * Collects one value named by requiredParam, which is also the dialog title, and on submit passes
 * it with the payment reference to sendVerification. Submitting does not dismiss the dialog, so
 * the subclass decides when to close it, for example after the payment call answers.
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

import java.util.HashMap;

/**
 * Asks for the one value a card payment still needs (the server's required_param, e.g. an OTP or
 * PIN) and hands it on as {reference, <requiredParam>: value} for the next payment call.
 */
public abstract class VerifyPaymentDialog extends Dialog implements View.OnClickListener {
    private final MyFontEdittextView valueInput;
    private final String requiredParam;
    private final String reference;

    public VerifyPaymentDialog(Context context, String requiredParam, String reference) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_payment);
        this.requiredParam = requiredParam;
        this.reference = reference;
        MyAppTitleFontTextView titleText = findViewById(R.id.tvDialogLabel);
        titleText.setText(requiredParam);
        valueInput = findViewById(R.id.etRequiredParam);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void sendVerification(HashMap<String, Object> map);

    @Override
    public void onClick(View v) {
        // Example: requiredParam "otp", reference "r1" and input " 1234 " give {reference=r1,
        // otp=1234}. Empty input is sent as an empty string, and a requiredParam of "reference"
        // would replace the reference entry.
        HashMap<String, Object> map = new HashMap<>();
        map.put("reference", reference);
        map.put(requiredParam, valueInput.getText().toString().trim());
        sendVerification(map);
    }
}
