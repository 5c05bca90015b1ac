/*
 * Lists languages in a vertical RecyclerView with dividers and reports the tapped row's name and
 * code to the subclass. Names and codes come from two typed-array resources read at the same
 * position, so both arrays must keep matching length and order. The adapter's rows must line up
 * with them as well. Tap handling is attached in onCreate rather than in the constructor.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.LanguageAdapter;
import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

import com.cabe.rider.R;

public abstract class LanguageDialog extends Dialog {
    private final RecyclerView languageList;
    private final MyAppTitleFontTextView titleText;
    private final LanguageAdapter languageAdapter;
    private final Context context;
    /**
     * Both arrays are obtained once in the constructor and indexed on every tap, so they stay open
     * for the dialog's lifetime.
     */
    private final TypedArray codeArray;
    private final TypedArray nameArray;

    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_language);
        codeArray = context.getResources().obtainTypedArray(R.array.language_code);
        nameArray = context.getResources().obtainTypedArray(R.array.language_name);
        languageList = findViewById(R.id.rcvCountryCode);
        titleText = findViewById(R.id.tvCountryDialogTitle);
        // The layout's title view is reused here with the change-language text.
        titleText.setText(context.getResources().getString(R.string.text_change_language));
        languageList.setLayoutManager(new LinearLayoutManager(context));
        languageAdapter = new LanguageAdapter(context);
        languageList.setAdapter(languageAdapter);
        languageList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Item taps are detected by RecyclerItemTouchListener on the list, not by the adapter. The
        // list position it reports is used directly as the resource index. A long press does
        // nothing.
        languageList.addOnItemTouchListener(new RecyclerItemTouchListener(context, languageList, new RecyclerClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The same position indexes both arrays, so row n yields name n and code n.
                onLanguageSelected(nameArray.getString(position), codeArray.getString(position));
            }

            @Override
            public void onItemLongClick(View itemView, int position) {

            }
        }));
    }

    public abstract void onLanguageSelected(String name, String code);
}
