/*
 * Asks the user to confirm an account action by typing a password, or an email address when
 * isEmail is set. The dialog offers submit (enable), disable and forgot-password actions.
 * Submission reaches onPasswordSubmitted either from the enable button or from the keyboard's Done
 * action. Both pass the EditText itself, so the subclass reads and checks the text. The dialog is
 * full width and cannot be dismissed with back or an outside tap.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cabe.rider.R;
import com.google.android.material.textfield.TextInputLayout;

public abstract class VerifyAccountDialog extends Dialog implements
        View.OnClickListener, TextView.OnEditorActionListener {
    private EditText etPassword;
    private final MyFontButton btnDisablePassword;
    private final MyFontButton btnEnablePassword;
    private final TextInputLayout tilPassword;
    private final MyAppTitleFontTextView tvMessage;
    private final MyFontTextView tvForgotPassword;

    /**
     * Besides the message and button labels, hint becomes the field's hint and isEmail switches
     * the field to email entry.
     */
    public VerifyAccountDialog(Context context, String message, String enableString, String disableString, String hint, boolean isEmail) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_account);
        etPassword = findViewById(R.id.etCurrentPassword);
        btnDisablePassword = findViewById(R.id.btnDisablePassword);
        btnEnablePassword = findViewById(R.id.btnEnablePassword);
        tilPassword = findViewById(R.id.tilPassword);
        tvMessage = findViewById(R.id.tvDialogMessageEnable);
        tvMessage.setText(message);
        btnDisablePassword.setOnClickListener(this);
        btnEnablePassword.setOnClickListener(this);
        btnDisablePassword.setText(disableString);
        btnEnablePassword.setText(enableString);
        etPassword = findViewById(R.id.etCurrentPassword);
        etPassword.setOnEditorActionListener(this);
        etPassword.setHint(hint);
        tvForgotPassword = findViewById(R.id.tvProfileForgotPassword);
        tvForgotPassword.setOnClickListener(this);
        // In email mode the TextInputLayout end icon is removed and the input type becomes email
        // text. Otherwise the input type and icon from the layout file stay.
        if (isEmail) {
            tilPassword.setEndIconMode(TextInputLayout.END_ICON_NONE);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public abstract void onDisablePasswordClicked();

    public abstract void onPasswordSubmitted(EditText editText);

    public abstract void onForgotPasswordClicked();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnDisablePassword) {
            onDisablePasswordClicked();
        } else if (id == R.id.btnEnablePassword) {
            // The enable button submits the field exactly as the keyboard's Done action does.
            onPasswordSubmitted(etPassword);
        } else if (id == R.id.tvProfileForgotPassword) {
            onForgotPasswordClicked();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action from the password field is consumed, returning true so the default
        // editor handling is skipped. Any other action returns false and keeps the system default.
        if (v.getId() == R.id.etCurrentPassword && actionId == EditorInfo.IME_ACTION_DONE) {
            onPasswordSubmitted(etPassword);
            return true;
        }

        return false;
    }
}
