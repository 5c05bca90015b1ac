/*
 * Applies the regular font after super has read the layout attributes, overriding any XML font;
 * several dialogs in this package use it for their inputs.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;

/**
 * Edit text in the app's regular font.
 */
public class MyFontEdittextView extends AppCompatEditText {
    public MyFontEdittextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.regular));
    }
}
