/*
 * Shows a full-width, non-cancellable dialog listing the given reasons through
 * CancelReasonAdapter. The adapter's check callback stores the picked reason. onClick sends either
 * that reason or a close action to abstract methods that a subclass implements.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;

import java.util.List;

import app.adapters.CancelReasonAdapter;

/**
 * Lists the cancel reasons to pick one from; the cancel-trip button reports the picked reason
 * (nothing until one is picked). A cancellation fee text, when given, is shown above the list.
 */
public abstract class CancelReasonDialog extends Dialog implements View.OnClickListener {
    /**
     * Stays null until a reason is checked; each later check replaces the stored reason.
     */
    private String selectedReason;

    public CancelReasonDialog(Context context, List<String> reasons, String cancellationFee) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_cancel_reason);
        MyFontTextView feeText = findViewById(R.id.tvCancelFee);
        // The fee line is shown only for a non-null fee, formatted into text_cancellation_fee.
        // Otherwise its visibility stays as the layout sets it.
        if (cancellationFee != null) {
            feeText.setText(context.getString(R.string.text_cancellation_fee, cancellationFee));
            feeText.setVisibility(View.VISIBLE);
        }
        RecyclerView reasonList = findViewById(R.id.rcvCancelReason);
        reasonList.setLayoutManager(new LinearLayoutManager(context));
        reasonList.setAdapter(new CancelReasonAdapter(reasons) {
            @Override
            public void onReasonChecked(int position, String reason) {
                // The position is ignored; only the reason text is kept for the cancel-trip
                // button.
                selectedReason = reason;
            }
        });
        findViewById(R.id.btnCancelTrip).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close the dialog, so the subclass must dismiss it
        // from its callbacks.
        setCancelable(false);
    }

    public abstract void onReasonSelected(String reason);

    public abstract void onCancelClick();

    @Override
    public void onClick(View v) {
        // Close always calls onCancelClick. The cancel-trip button with no reason picked does
        // nothing, and the dialog stays open.
        if (v.getId() == R.id.btnClose) {
            onCancelClick();
        } else if (selectedReason != null) {
            onReasonSelected(selectedReason);
        }
    }
}
