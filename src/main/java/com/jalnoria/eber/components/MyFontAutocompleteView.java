/*
 * Sets the regular font in its only constructor, the two-argument one layout inflation calls, so
 * every instance has that font unless code changes it later.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;

/**
 * Auto-complete text field in the app's regular font.
 */
public class MyFontAutocompleteView extends AppCompatAutoCompleteTextView {
    public MyFontAutocompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(ResourcesCompat.getFont(context, R.font.regular));
    }
}
