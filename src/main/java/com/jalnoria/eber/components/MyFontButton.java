/*
 * Replaces any typeface from the layout attributes with the regular font, since setTypeface runs
 * after the superclass has applied those attributes.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;

/**
 * Button in the app's regular font.
 */
public class MyFontButton extends AppCompatButton {
    public MyFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.regular));
    }
}
