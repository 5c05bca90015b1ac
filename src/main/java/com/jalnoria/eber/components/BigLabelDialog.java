/*
 * Builds a full-width, non-cancellable confirmation dialog from strings passed to the constructor.
 * Clicks are forwarded to two abstract callbacks that each subclass implements.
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

import com.cabe.rider.R;

/**
 * Confirmation dialog with a title, a message and yes/no buttons; an empty no label hides the no
 * button. It cannot be cancelled, so the subclass must dismiss it.
 */
public abstract class BigLabelDialog extends Dialog implements View.OnClickListener {

    public BigLabelDialog(Context context, String title, String message, String yesString, String noString) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_big_label);
        MyAppTitleFontTextView titleText = findViewById(R.id.tvDialogLabel);
        MyFontTextView messageText = findViewById(R.id.tvDialogMessage);
        MyFontButton yesButton = findViewById(R.id.btnYes);
        MyFontButton noButton = findViewById(R.id.btnNo);
        titleText.setText(title);
        messageText.setText(message);
        yesButton.setText(yesString);
        yesButton.setOnClickListener(this);
        // A null or empty no label hides the no button. The listener is still attached, but a
        // hidden button receives no clicks.
        if (TextUtils.isEmpty(noString)) {
            noButton.setVisibility(View.GONE);
        } else {
            noButton.setText(noString);
        }
        noButton.setOnClickListener(this);
        // Widens the window to the screen width, and the transparent background lets the layout's
        // own background show.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    public abstract void onYesClicked();

    public abstract void onNoClicked();

    @Override
    public void onClick(View v) {
        // Only the yes and no buttons have this listener, so every view other than yes counts as
        // no.
        if (v.getId() == R.id.btnYes) {
            onYesClicked();
        } else {
            onNoClicked();
        }
    }
}
