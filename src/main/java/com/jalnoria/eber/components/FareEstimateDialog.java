/*
 * Shows a fare breakdown for one vehicle type, filling the whole screen on a transparent
 * background. After construction, showFareDetails takes a full quote. It picks the estimate layout
 * or the fixed-rate layout from a trip-type setting and formats money with a NumberFormat for the
 * given currency code. It also stores isContinue, which onClick later hands back through
 * onGetFareEstimate. Views whose state depends on the quote (toll, cancel fee, surge and
 * destination rows) are reset on every call, so one instance can be refilled with a new quote.
 */
package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cabe.rider.R;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.CurrencyFormatter;
import com.jalnoria.eber.utils.GlideHelper;
import com.jalnoria.eber.utils.MapUrls;
import com.jalnoria.eber.utils.UiUtils;

import java.text.NumberFormat;

public abstract class FareEstimateDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Written by showFareDetails and read in onClick. Before the first showFareDetails call it
     * holds false.
     */
    private boolean isContinue;
    private final MyFontButton btnGetFare;
    private final CurrencyFormatter currencyFormatter;
    private final Context context;
    private final MyFontTextViewMedium tvMinFare;
    private final MyFontTextViewMedium tvPerMile;
    private final MyFontTextViewMedium tvFareTimeCost;
    private final MyFontTextViewMedium tvMaxSize, tvEta, tvSurgePricing;
    private final MyFontTextViewMedium tvMainFareEta;
    private final MyFontTextView tvFareDest;
    private final MyFontTextView tvFareSrc;
    private final MyFontButton btnCancel;
    private final MyFontTextViewMedium tvTax,  tvFareDistance;
    private final MyFontTextView tvEtaMessage;
    private final MyFontTextView tvVehicleTypeName;
    private final MyFontTextView tvFareUnit;

    private final MyFontTextViewMedium tvCancelFee;
    private final ImageView ivVehicleImage;
    private final LinearLayout llCancelFee;
    private final LinearLayout llSurgePricing;
    private final LinearLayout llBaseFareLayout;
    private final LinearLayout llFixedFareLayout;
    private final MyFontTextViewMedium tvTripType;
    private final MyFontTextViewMedium tvFixedRateAmount;
    private final MyFontTextViewMedium tvFixedRateMaxSize;

    private final TextView tvMinFareLabel;
    private LinearLayout ll_toll_amount;
    private TextView tvTollAmount;

    /**
     * All views are looked up once here, and the click listeners go on the get-fare button, the
     * cancel button and the destination text.
     */
    public FareEstimateDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fare_est_detail);
        this.context = context;
        btnGetFare = findViewById(R.id.btnGetFareEstimate);
        btnGetFare.setOnClickListener(this);
        tvMinFare = findViewById(R.id.tvMinFare);
        tvPerMile = findViewById(R.id.tvPerMile);
        tvFareTimeCost = findViewById(R.id.tvFareTimeCost);
        tvMaxSize = findViewById(R.id.tvMaxSize);
        tvEta = findViewById(R.id.tvEta);
        tvMainFareEta = findViewById(R.id.tvMainFareEta);
        tvFareDest = findViewById(R.id.tvFareDest);
        tvFareDest.setOnClickListener(this);
        tvFareSrc = findViewById(R.id.tvFareSrc);
        btnCancel = findViewById(R.id.btnCancel);
        tvTax = findViewById(R.id.tvTax);
        tvEtaMessage = findViewById(R.id.tvEtaMessage);
        btnCancel.setOnClickListener(this);
        tvVehicleTypeName = findViewById(R.id.tvVehicleTypeName);
        tvFareDistance = findViewById(R.id.tvFareDistance);
        tvFareUnit = findViewById(R.id.tvFareUnit);
        tvCancelFee = findViewById(R.id.tvCancelFee);
        ivVehicleImage = findViewById(R.id.ivVehicleImage);
        llCancelFee = findViewById(R.id.llCancelFee);
        llSurgePricing = findViewById(R.id.llSurgePricing);
        tvSurgePricing = findViewById(R.id.tvSurgePricing);
        llBaseFareLayout = findViewById(R.id.llBaseFareLayout);
        llFixedFareLayout = findViewById(R.id.llFixedFareLayout);
        tvTripType = findViewById(R.id.tvTripType);
        tvFixedRateAmount = findViewById(R.id.tvFixedRateAmount);
        tvFixedRateMaxSize = findViewById(R.id.tvFixedRateMaxSize);
        tvMinFareLabel = findViewById(R.id.tvLabelMinFare);
        ll_toll_amount=findViewById(R.id.ll_toll_amount);
        tvTollAmount=findViewById(R.id.tvTollAmount);

        // Both dimensions are MATCH_PARENT, so the dialog covers the screen and the layout draws
        // its own background over the transparent window.
        WindowManager.LayoutParams layoutParams = getWindow()
                .getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        getWindow().setAttributes(layoutParams);
        // A single formatter instance is kept. Each showFareDetails call asks it for the
        // NumberFormat that matches that quote's currency code.
        currencyFormatter = CurrencyFormatter.getInstance();
    }




    public abstract void onGetFareEstimate(boolean isContinue);

    public abstract void onCancelClicked();

    public abstract void onDestinationClicked();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnGetFareEstimate) {
            // Passes back the isContinue given to the latest showFareDetails, which also chose
            // whether this button read continue or ok.
            onGetFareEstimate(isContinue);
        } else if (id == R.id.btnCancel) {
            onCancelClicked();
        } else if (id == R.id.tvFareDest) {
            // showFareDetails makes the destination text clickable only when isContinue is true.
            // After a call with false, taps on it no longer reach this branch.
            onDestinationClicked();
        }
    }

    /**
     * The estimate mode shows the base-fare breakdown and the surge row, and sets the estimate
     * message and the min-fare label. The surge row can still be hidden later by the isSurgeHours
     * check in showFareDetails.
     */
    private void showEstimateMode() {
        llBaseFareLayout.setVisibility(View.VISIBLE);
        llFixedFareLayout.setVisibility(View.GONE);
        llSurgePricing.setVisibility(View.VISIBLE);
        tvEtaMessage.setText(context.getResources().getString(R.string.msg_estimate_fare));
        tvMinFareLabel.setText(context.getResources().getString(R.string.text_min_fare_caps));
    }
    /**
     * The fixed-rate mode hides the breakdown and shows the trip type, the capacity and the fixed
     * price. For example, maxSize 4 gives "4 " followed by the text_person string. The surge row
     * is hidden here, but the isSurgeHours check that runs later in showFareDetails can show it
     * again.
     */
    private void showFixedRate(NumberFormat nf, double fixedPrice, int maxSize, String tripType) {
        llBaseFareLayout.setVisibility(View.GONE);
        llFixedFareLayout.setVisibility(View.VISIBLE);
        tvTripType.setText(tripType);
        tvFixedRateMaxSize.setText(String.format("%s %s",maxSize,context.getResources().getString(R.string.text_person)));
        tvFixedRateAmount.setText(nf.format(fixedPrice));
        llSurgePricing.setVisibility(View.GONE);
        tvEtaMessage.setText(context.getResources().getString(R.string.msg_fixed_fare));
        tvMinFareLabel.setText(context.getResources().getString(R.string.text_fixed_rate));
    }
    /**
     * Fills every field from one fare quote and can be called again to replace it. A
     * tripTypeFareSetting other than 0, 11, 12 or 13 matches no case, so neither layout switch
     * runs and both layouts keep their previous visibility.
     */
    public void showFareDetails(String vehicleName, double basePrice,
                                double distance, double pricePerDistance, double pricePerTime,
                                int maxSize, double fixedPrice, double eta, String source,
                                String destination, String currencyCode, Double estimatedDistance,
                                Double tax, String distanceUnit, double cancelFee, String imageUrl,
                                boolean isContinue, double priceSurge,boolean isSurgeHours,int tripTypeFareSetting,
                                double tollPrice) {
        NumberFormat numberFormat = currencyFormatter
                .getCurrencyFormat(currencyCode);
        this.isContinue = isContinue;
        tvVehicleTypeName.setText(vehicleName);
        // 0 shows the estimated fare; 11, 12 and 13 are fixed airport, zone and city fares
        switch (tripTypeFareSetting){
            case 0:
                showEstimateMode();
                break;
            case 11:
                showFixedRate(numberFormat,fixedPrice,maxSize,context.getResources().getString(R.string.text_airport_trip));
                break;
            case 12:
                showFixedRate(numberFormat,fixedPrice,maxSize,context.getResources().getString(R.string.text_zone_trip));
                break;
            case 13:
                showFixedRate(numberFormat,fixedPrice,maxSize,context.getResources().getString(R.string.text_city_trip));
                break;
        }

        // Breakdown values are built as the formatted amount followed by a unit string. For
        // example, pricePerDistance is followed by text_unit_per_kms and then distanceUnit.
        tvMinFare.setText(numberFormat.format(basePrice)+UiUtils.buildFirstDistanceText(getContext(),distance,distanceUnit));
        tvPerMile.setText(numberFormat.format(pricePerDistance)+context.getResources().getString(R.string.text_unit_per_kms)+distanceUnit);
        tvFareTimeCost.setText(numberFormat.format(pricePerTime)+context.getResources().getString(R.string.text_unit_per_min));
        tvMaxSize.setText(maxSize+" "+context.getResources().getString(R.string.text_person));
        // The headline amount is fixedPrice in every mode, and the empty-destination branch below
        // replaces it with "0.00".
        tvMainFareEta.setText(numberFormat.format(fixedPrice));
        // The toll row appears only for a positive toll; zero or a negative value hides it.
        if(tollPrice>0){
            ll_toll_amount.setVisibility(View.VISIBLE);
            tvTollAmount.setText(numberFormat.format(tollPrice));
        }else
        {
            ll_toll_amount.setVisibility(View.GONE);
        }
        tvFareSrc.setText(UiUtils.trimmedAddress(source));
        tvFareDest.setText(UiUtils.trimmedAddress(destination));
        // With an empty or null destination, the distance, ETA and headline fare fall back to zero
        // placeholders. This step runs after the headline was set, so the placeholder wins.
        // Otherwise the ETA is rounded with Math.round, so 7.5 shows 8 and 7.4 shows 7.
        if (TextUtils.isEmpty(destination)) {
            tvFareDistance.setText("0.00");
            tvEta.setText("0");
            tvMainFareEta.setText("0.00");
        } else {
            tvFareDistance.setText(ParseContent.getInstance().priceFormat
                    .format(estimatedDistance));
            tvEta.setText(String.valueOf(Math.round(eta)));
        }
        // Tax is formatted with the shared priceFormat and suffixed with " %". It is shown even
        // when no destination is set.
        tvTax.setText(ParseContent.getInstance().priceFormat.format(tax)
                + " %");
        // The cancellation-fee row appears only for a positive fee.
        if (cancelFee > 0) {
            llCancelFee.setVisibility(View.VISIBLE);
            tvCancelFee.setText(numberFormat.format(cancelFee));
        } else {
            llCancelFee.setVisibility(View.GONE);
        }
        // isContinue chooses the button label and whether tapping the destination can reach
        // onDestinationClicked.
        if (isContinue) {
            btnGetFare.setText(context.getResources().getString(R.string.text_continue));
            tvFareDest.setClickable(true);
        } else {
            btnGetFare.setText(context.getResources().getString(R.string.text_ok));
            tvFareDest.setClickable(false);
        }
        // This is the last change to the surge row, so it overrides whatever showEstimateMode or
        // showFixedRate set. For example, priceSurge 1.5 shows the priceFormat output for 1.5
        // followed by "x". Outside surge hours the row is hidden and its text is reset to "1.0x".
        if (isSurgeHours) {
            llSurgePricing.setVisibility(View.VISIBLE);
            tvSurgePricing.setText(ParseContent.getInstance().priceFormat
                    .format(priceSurge)+"x");
        } else {
            llSurgePricing.setVisibility(View.GONE);
            tvSurgePricing.setText("1.0x");
        }
        tvFareUnit.setText(distanceUnit);
        // The image URL is MapUrls.BASE_URL with imageUrl appended, so imageUrl is used as a path
        // relative to that base. The image is loaded at 200 by 200 with the ellipse drawable shown
        // until it arrives.
        GlideHelper.getGlideRequests(context).load(MapUrls.BASE_URL + imageUrl).override(200, 200).placeholder(R.drawable.ellipse).into(ivVehicleImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate runs when the dialog is first created for showing, after the constructor has
        // found tvEtaMessage. Setting ScrollingMovementMethod lets a long fare message scroll
        // inside its TextView.
        super.onCreate(savedInstanceState);
        tvEtaMessage.setMovementMethod(new ScrollingMovementMethod());
    }
}
