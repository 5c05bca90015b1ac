/*
 * Lets the user edit an address and, on Done, resolves it to a position before reporting it
 * through onAddressSelected with the addressType the dialog was opened with. Text equal to the
 * original address after trimming reuses the given latLng; other non-empty text is looked up with
 * the Geocoder and its first match used. Empty text, no match or a geocoding IOException shows a
 * toast and leaves the dialog open, so only a resolved address dismisses it.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cabe.rider.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;

/**
 * Address entry for a trip point (addressType 2 is the destination). The unchanged address keeps
 * its position; a new one is looked up with the Geocoder, and one that is not found is refused.
 */
public abstract class FavAddressDialog extends Dialog implements View.OnClickListener {
    private final MyFontEdittextView addressInput;
    private final LatLng latLng;
    private final String address;
    private final int addressType;

    public FavAddressDialog(Context context, LatLng latLng, String address, int addressType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fav_address);
        this.latLng = latLng;
        this.address = address;
        this.addressType = addressType;
        addressInput = findViewById(R.id.etAddress);
        addressInput.setText(address);
        findViewById(R.id.btnDone).setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onAddressSelected(String address, LatLng latLng, int addressType);

    @Override
    public void onClick(View v) {
        String text = addressInput.getText().toString().trim();
        // Example: opened with "12 Main St", the input " 12 Main St " trims to the same text and
        // keeps latLng. If latLng was null the result is null and the text is geocoded like new
        // input.
        LatLng position = TextUtils.equals(text, address) ? latLng : null;
        if (position == null && !text.isEmpty()) {
            try {
                // Asks for at most one result; only that first match's coordinates are used.
                List<Address> found = new Geocoder(getContext()).getFromLocationName(text, 1);
                if (found != null && !found.isEmpty()) {
                    position = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                }
            } catch (IOException e) {
                // No geocoding service: the address is refused below.
            }
        }
        if (position == null) {
            Toast.makeText(getContext(), R.string.msg_plz_enter_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reports the trimmed text, not the original address, so an accepted edit replaces it.
        onAddressSelected(text, position, addressType);
        dismiss();
    }
}
