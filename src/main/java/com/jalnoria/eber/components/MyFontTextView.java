/*
 * Applies the regular font after the superclass reads the layout attributes, overriding any XML
 * font; PaymentCompleteDialog and SplitPaymentRequestDialog use it for messages.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;

/**
 * Text view in the app's regular font.
 */
public class MyFontTextView extends AppCompatTextView {
    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.regular));
    }
}
