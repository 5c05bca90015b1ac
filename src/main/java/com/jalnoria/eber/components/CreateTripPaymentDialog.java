/*
 * Asks the rider how to pay for a new trip. The choices are cash (the yes button), wallet, a
 * no/cancel button and a close icon, each reported through an abstract callback. The constructor
 * first sets the labels, then hides buttons whose label is empty or whose int flag is zero. The
 * window spans the screen width and cannot be dismissed with back or an outside tap. The
 * wallet-balance flag captured at construction decides at tap time whether a wallet tap is passed
 * on.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cabe.rider.R;
import com.jalnoria.eber.utils.UiUtils;

public abstract class CreateTripPaymentDialog extends Dialog implements
        View.OnClickListener {
    private Context context;
    private final MyAppTitleFontTextView messageText;
    private final MyFontButton yesButton;
    private final MyFontButton walletButton;
    private final MyAppTitleFontTextView walletWarningText;
    private ImageView closeImage;
    private LinearLayout walletWarningLayout;
    private final MyFontButton noButton;
    /**
     * Set only in the constructor from hasWalletBalance. When false, a wallet tap shows the
     * insufficient-balance toast and onPaymentSelected is not called.
     */
    private boolean walletEnabled;
    /**
     * A zero in cash, walletPayment or cancel hides that button. hasWalletBalance decides
     * whether wallet taps proceed or show a toast.
     */
    public CreateTripPaymentDialog(Context context, String message, String yesString, String walletString, String noString, int cash, int walletPayment, int cancel, boolean hasWalletBalance) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_create_trip_payment);
        this.context = context;
        messageText = findViewById(R.id.tvDialogMessage);

        yesButton = findViewById(R.id.btnYes);
        yesButton.setText(yesString);

        walletButton = findViewById(R.id.btnWallet);
        walletWarningText = findViewById(R.id.tvWalletWarning);
        walletWarningLayout = findViewById(R.id.llWalletWarning);
        walletEnabled=hasWalletBalance;
        walletButton.setText(walletString);

        if (hasWalletBalance) {
            walletWarningLayout.setVisibility(View.GONE);
        } else{
            walletWarningLayout.setVisibility(View.GONE);
        }

        noButton = findViewById(R.id.btnNo);
        closeImage = findViewById(R.id.ivClose);

        // With an empty or null no label, the no button is hidden and the yes button gets a bottom
        // margin of activity_horizontal_margin (pixels truncated to int). The no listener is
        // attached only when a label exists.
        if (TextUtils.isEmpty(noString)) {
            noButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        } else {
            noButton.setText(noString);
            noButton.setOnClickListener(this);
        }

        yesButton.setOnClickListener(this);
        walletButton.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // These checks run after the label handling, so a zero flag hides its button even when its
        // label is non-empty. For example, cancel == 0 with noString "No" still hides the no
        // button.
        if (cancel == 0) {
            noButton.setVisibility(View.GONE);
        }
        if (walletPayment == 0) {
            walletButton.setVisibility(View.GONE);
        }
        if (cash == 0) {
            yesButton.setVisibility(View.GONE);
        }

        messageText.setText(message);
        // The attributes are changed and written back with setAttributes so that the MATCH_PARENT
        // width is applied to the window.
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do nothing, so the user has to pick a button or tap the
        // close icon.
        setCancelable(false);
    }

    public abstract void onPaymentSelected(boolean wallet);
    public abstract void onCloseClicked();
    public abstract void onNoClicked();
    @Override
    public void onClick(View v) {
        // One listener serves four views, so the view id decides the callback; yes maps to
        // onPaymentSelected(false) and wallet to onPaymentSelected(true).
        int id = v.getId();
        if (id == R.id.btnYes) {
            onPaymentSelected(false);
        } else if (id == R.id.btnWallet) {
            if(walletEnabled){
                onPaymentSelected(true);
            }else{
                UiUtils.showToast(context.getString(R.string.txt_insufficient_balance),context);
            }
        } else if (id == R.id.btnNo) {
            onNoClicked();
        } else if (id == R.id.ivClose) {
            onCloseClicked();
        }
    }
}
