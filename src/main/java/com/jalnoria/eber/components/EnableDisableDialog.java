/*
 * Shows a full-width, non-cancelable confirmation with a caller-supplied message and two buttons
 * whose labels also come from the caller. A tap on either button goes to onEnableClicked or
 * onDisableClicked, which the subclass implements.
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

public abstract class EnableDisableDialog extends Dialog implements View.OnClickListener {
    private final MyFontTextView messageText;
    private final MyFontButton disableButton;
    private final MyFontButton enableButton;

    public EnableDisableDialog(Context context, String message, String disableString, String enableString) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_enable);
        messageText = findViewById(R.id.tvDialogMessageEnable);

        disableButton = findViewById(R.id.btnDisable);
        disableButton.setText(disableString);
        enableButton = findViewById(R.id.btnEnable);
        enableButton.setText(enableString);

        // The message is set before the window setup because only the view tree is needed; the
        // order relative to the listeners does not matter.
        messageText.setText(message);

        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);

        // The window attributes are read, widened to MATCH_PARENT and written back after
        // setContentView. The transparent background lets the layout's own shape show instead of
        // the default dialog frame.
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog, so the user has to answer with
        // one of the two buttons.
        setCancelable(false);
    }

    public abstract void onDisableClicked();

    public abstract void onEnableClicked();

    @Override
    public void onClick(View v) {
        // The view id selects the callback; a click from any other view is ignored.
        int id = v.getId();
        if (id == R.id.btnEnable) {
            onEnableClicked();
        } else if (id == R.id.btnDisable) {
            onDisableClicked();
        }
    }
}
