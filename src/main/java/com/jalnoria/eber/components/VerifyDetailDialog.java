/*
 * Shows an email field and an SMS field, each made visible on request, with verify and cancel
 * buttons, in a full-width, non-cancelable dialog. Verify hands both EditTexts to the subclass,
 * which reads whichever ones apply.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.cabe.rider.R;

public abstract class VerifyDetailDialog extends Dialog implements
        View.OnClickListener {
    private final EditText etEmailVerify;
    private final EditText etSMSVerify;
    private final MyFontButton btnVerify;
    private final MyFontButton btnCancel;

    public VerifyDetailDialog(Context context, boolean isEmail, boolean isSms) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_detail);
        etEmailVerify = findViewById(R.id.etEmailVerify);
        etSMSVerify = findViewById(R.id.etSMSVerify);
        btnVerify = findViewById(R.id.btnVerify);
        btnCancel = findViewById(R.id.btnVerifyCancel);
        btnVerify.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The flags only ever make a field visible. With a false flag, the field keeps the
        // visibility set in the layout file.
        if (isEmail) {
            etEmailVerify.setVisibility(View.VISIBLE);
        }
        if (isSms) {
            etSMSVerify.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public abstract void onVerifyCancelled();

    public abstract void onVerify(EditText etEmailVerify, EditText etSMSVerify);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnVerify) {
            // Both fields are passed whether or not they are visible, so onVerify has to check
            // which ones apply.
            onVerify(etEmailVerify, etSMSVerify);
        } else if (id == R.id.btnVerifyCancel) {
            onVerifyCancelled();
        }
    }
}
