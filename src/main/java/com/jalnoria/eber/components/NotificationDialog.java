/*
 * Shows a full-width, non-cancelable message with a single close button. The text can be replaced
 * later through setMessage, and the close tap is handed to onCloseClicked.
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

public abstract class NotificationDialog extends Dialog implements View.OnClickListener {
    private final MyFontTextView messageText;
    private final MyFontButton closeButton;

    public NotificationDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_notification_window);
        messageText = findViewById(R.id.tvNotifyMessage);
        closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);

        messageText.setText(message);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Replaces the text on the existing view, so one instance can show a new message without being
     * rebuilt.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onCloseClicked();

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, so no id check is needed before calling
        // onCloseClicked.
        onCloseClicked();
    }
}
