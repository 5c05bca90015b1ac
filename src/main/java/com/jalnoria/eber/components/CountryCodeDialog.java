/*
 * Shows the given countries in a RecyclerView through CountryCodeAdapter, narrows them as the user
 * types in the search field, and reports a tap through the abstract onCountrySelected. Typing
 * hands the text to the adapter's filter, and a tap passes whatever list the adapter returns at
 * that moment together with the row position as currently shown. Subclasses only supply
 * onCountrySelected; the dialog does not dismiss itself after a pick.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cabe.rider.R;
import com.jalnoria.eber.models.datamodels.Country;

import java.util.ArrayList;

import app.adapters.CountryCodeAdapter;
import listeners.RecyclerClickListener;
import listeners.RecyclerItemTouchListener;

/**
 * Searchable country code list. The position reported is in the list as currently filtered,
 * which is passed along with it.
 */
public abstract class CountryCodeDialog extends Dialog {

    public CountryCodeDialog(Context context, ArrayList<Country> countries) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_country_code);
        CountryCodeAdapter adapter = new CountryCodeAdapter(countries);
        RecyclerView countryList = findViewById(R.id.rcvCountryCode);
        countryList.setLayoutManager(new LinearLayoutManager(context));
        countryList.setAdapter(adapter);
        countryList.addOnItemTouchListener(new RecyclerItemTouchListener(context, countryList, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position is the tapped row of the list on screen, so it is paired with the
                // adapter's list at tap time rather than with the countries passed to the
                // constructor.
                onCountrySelected(position, adapter.getCountries());
            }

            // Long presses do nothing; only a plain tap selects.
            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        MyFontEdittextView searchInput = findViewById(R.id.etCountrySearch);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts a new filter pass with the whole current text, not just
                // the changed characters.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Widens the window to the screen width and clears its background so only the layout's own
        // background shows.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onCountrySelected(int position, ArrayList<Country> countries);
}
