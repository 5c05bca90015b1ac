/*
 * Offers two ways to choose a promo: typing a code and pressing apply, which calls onApplyPromo
 * with the trimmed text, or tapping a listed code, which calls onPromoSelected with its index. The
 * close icon calls onCloseClick. None of the three handlers dismisses the dialog; that is left to
 * the subclass.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.PromoCode;

import java.util.ArrayList;

/**
 * Promo entry: a typed code is applied with the apply button, or one of the offered codes is
 * picked from the list (reported by its position).
 */
public abstract class PromoCodeDialog extends Dialog implements View.OnClickListener {
    private final MyFontEdittextView promoInput;

    public PromoCodeDialog(Context context, ArrayList<PromoCode> promoCodes) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_promo_code);
        promoInput = findViewById(R.id.etPromoCode);
        findViewById(R.id.btnApplyPromo).setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        // Copies the codes in list order, so a tapped position indexes the promoCodes passed in;
        // later changes to that list do not reach this copy.
        ArrayList<String> codes = new ArrayList<>();
        for (PromoCode promoCode : promoCodes) {
            codes.add(promoCode.getPromocode());
        }
        ListView promoList = findViewById(R.id.lvPromoCode);
        promoList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, codes));
        promoList.setOnItemClickListener((parent, view, position, id) -> onPromoSelected(position));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onCloseClick();

    public abstract void onApplyPromo(String promoCode);

    public abstract void onPromoSelected(int position);

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivClose) {
            onCloseClick();
        } else {
            // Any click other than the close icon is the apply button; the text goes out trimmed
            // and unchecked, even when empty.
            onApplyPromo(promoInput.getText().toString().trim());
        }
    }
}
