/*
 * Sets the medium font once in its only constructor, after the superclass applies the layout
 * attributes, so any XML font setting is overridden.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;

/**
 * Screen title text in the app's medium font.
 */
public class MyTitleFontTextView extends AppCompatTextView {
    public MyTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.medium));
    }
}
