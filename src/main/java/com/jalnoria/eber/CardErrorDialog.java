/*
 * A notification dialog that shows a card-related message and simply dismisses itself when its
 * close action is clicked.
 */
package com.jalnoria.eber;

import android.content.Context;

import com.jalnoria.eber.components.NotificationDialog;

class CardErrorDialog extends NotificationDialog {

    CardErrorDialog(AddCardActivity activity, Context context, String message) {
        super(context, message);
    }

    @Override
    public void onCloseClicked() {
        dismiss();
    }
}
