package com.jalnoria.eber.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;

/**
 * Title text (toolbar, dialog and row titles) in the app's medium font.
 */
public class MyAppTitleFontTextView extends AppCompatTextView {
    public MyAppTitleFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so this medium font replaces any fontFamily or typeface given in XML.
        setTypeface(ResourcesCompat.getFont(context, R.font.medium));
    }
}
