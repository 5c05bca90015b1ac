/*
 * Shows eight helpline entries and two customer-care entries, each of which dials a fixed number
 * through UiUtils.dialPhone when tapped. onCreate binds the ten views, sends all their clicks to
 * onClick and loads each label from string resources. The eight helpline labels go through
 * highlightPattern, which marks word-bounded digit runs starting with 1 in the app button colour
 * and underlines them. The two customer-care labels are styled by hand from the first "91" to the
 * end of the text. onClick maps each view id to the number it dials.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.utils.UiUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelpLineActivity extends BaseActivity{

    /**
     * The helpline views are MyFontEdittextView and the two customer-care views are
     * MyFontTextView. All ten are bound in onCreate and use this activity as their click listener.
     */
    private MyFontEdittextView womenMumbaiView;
    private MyFontEdittextView womenPuneView;
    private MyFontEdittextView policeMumbaiView;
    private MyFontEdittextView policePuneView;
    private MyFontEdittextView ambulanceMumbaiView;
    private MyFontEdittextView ambulancePuneView;
    private MyFontEdittextView fireMumbaiView;
    private MyFontEdittextView firePuneView;
    private MyFontTextView mumbaiCareView;
    private MyFontTextView puneCareView;
    /**
     * Returns text with a colour span and an underline over matches of regex, compiling the regex
     * on every call. With the pattern used in onCreate, a label such as "Helpline 1091" gets spans
     * over "1091", from start 9 to end 13. A label with no match is returned unstyled.
     */
    private SpannableString highlightPattern(String text, String regex) {
        // Create a ForegroundColorSpan with the desired color
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_app_button));

        // Create a SpannableString with the original text
        SpannableString spannableString = new SpannableString(text);

        // Create a Matcher for the provided regex
        Matcher matcher = Pattern.compile(regex).matcher(text);

        // Find matching sequences and apply the formatting
        while (matcher.find()) {
            // start is inclusive and end is exclusive, which is the range form setSpan expects.
            int start = matcher.start();
            int end = matcher.end();

            // Set the ForegroundColorSpan for the matched sequence
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Apply underline
            spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    /**
     * The toolbar back arrow behaves like the system back button.
     */
    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * Shows the no-internet dialog while offline and removes it when connectivity returns.
     */
    @Override
    public void onConnectivityChanged(boolean isConnect) {
        if (isConnect) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    /**
     * This screen takes no action on request approval or decline.
     */
    @Override
    public void onRequestApproved() {

    }


    @Override
    public void onRequestDeclined() {

    }

    /**
     * Each id dials its own number. The Mumbai and Pune views for the same service dial the same
     * short code; only the customer-care entries differ by city.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_women_mumbai:
                UiUtils.dialPhone(HelpLineActivity.this,"1091");
                break;
            case R.id.tv_women_pune:
                UiUtils.dialPhone(HelpLineActivity.this,"1091");
                break;
            case R.id.tv_police_mumbai:
                UiUtils.dialPhone(HelpLineActivity.this, "100");
                break;
            case R.id.tv_police_pune:
                UiUtils.dialPhone(HelpLineActivity.this, "100");
                break;
            case R.id.tv_ambulance_mumbai:
                UiUtils.dialPhone(HelpLineActivity.this, "102");
                break;
            case R.id.tv_ambulance_pune:
                UiUtils.dialPhone(HelpLineActivity.this, "102");
                break;
            case R.id.tv_fire_brigade_mumbai:
                UiUtils.dialPhone(HelpLineActivity.this, "101");
                break;
            case R.id.tv_fire_brigade_pune:
                UiUtils.dialPhone(HelpLineActivity.this, "101");
                break;
            case R.id.tv_mumbai_customer_care:
                UiUtils.dialPhone(HelpLineActivity.this,"+91 555 010 0001");
                break;
            case R.id.tv_pune_customer_care:
                UiUtils.dialPhone(HelpLineActivity.this,"+91 555 010 0002");
                break;

        }
    }

    /**
     * The layout must be set before initToolbar and the findViewById calls, which look up views
     * inside it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hepl_line);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.your_helpline_support
        ));
        womenMumbaiView= findViewById(R.id.tv_women_mumbai);
        womenPuneView= findViewById(R.id.tv_women_pune);
        policeMumbaiView= findViewById(R.id.tv_police_mumbai);
        policePuneView= findViewById(R.id.tv_police_pune);
        ambulanceMumbaiView= findViewById(R.id.tv_ambulance_mumbai);
        ambulancePuneView= findViewById(R.id.tv_ambulance_pune);
        fireMumbaiView= findViewById(R.id.tv_fire_brigade_mumbai);
        firePuneView= findViewById(R.id.tv_fire_brigade_pune);
        mumbaiCareView= findViewById(R.id.tv_mumbai_customer_care);
        puneCareView= findViewById(R.id.tv_pune_customer_care);
        womenMumbaiView.setOnClickListener(this);
        womenPuneView.setOnClickListener(this);
        policeMumbaiView.setOnClickListener(this);
        policePuneView.setOnClickListener(this);
        ambulanceMumbaiView.setOnClickListener(this);
        ambulancePuneView.setOnClickListener(this);
        fireMumbaiView.setOnClickListener(this);
        firePuneView.setOnClickListener(this);
        mumbaiCareView.setOnClickListener(this);
        puneCareView.setOnClickListener(this);
        // The shown text and the dialled number are kept apart. Editing one of these resources
        // does not change what onClick dials, so the two have to be kept in step by hand.
        String womenMumbai = getResources().getString(R.string.women_helpline_mumbai_1091);
        String womenPune = getResources().getString(R.string.women_helpline_pune_1091);
        String policeMumbai = getResources().getString(R.string.police_helpline_mumbai_100);
        String policePune = getResources().getString(R.string.police_helpline_pune_100);
        String ambulanceMumbai = getResources().getString(R.string.ambulance_mumbai_102);
        String ambulancePune = getResources().getString(R.string.ambulance_pune_102);
        String fireMumbai = getResources().getString(R.string.fire_brigade_mumbai_101);
        String firePune = getResources().getString(R.string.fire_brigade_pune_101);
        String mumbaiCare = getResources().getString(R.string.mumbai_customer_care);
        String puneCare = getResources().getString(R.string.pune_customer_care);

        // Matches a whole word that is a 1 followed by at least one more digit. "100" and "1091"
        // match; a lone "1", "91" or "2100" does not.
        String regexPattern= "\\b1\\d+\\b";
        SpannableString styledText = highlightPattern(womenMumbai, regexPattern);
        SpannableString styledText2= highlightPattern(womenPune, regexPattern);
        SpannableString styledText3= highlightPattern(policeMumbai, regexPattern);
        SpannableString styledText4= highlightPattern(policePune, regexPattern);
        SpannableString styledText5= highlightPattern(ambulanceMumbai, regexPattern);
        SpannableString styledText6= highlightPattern(ambulancePune, regexPattern);
        SpannableString styledText7= highlightPattern(fireMumbai, regexPattern);
        SpannableString styledText8= highlightPattern(firePune, regexPattern);

        womenMumbaiView.setText(styledText);
        womenPuneView.setText(styledText2);
        policeMumbaiView.setText(styledText3);
        policePuneView.setText(styledText4);
        ambulanceMumbaiView.setText(styledText5);
        ambulancePuneView.setText(styledText6);
        fireMumbaiView.setText(styledText7);
        firePuneView.setText(styledText8);

        // Customer-care text is styled from the first "91" to the end; in "Care: +91 12345" the
        // span starts at index 7. The resource must contain "91", because indexOf returns -1
        // otherwise and setSpan rejects a negative start.
        SpannableString mumbaiCareText = new SpannableString(mumbaiCare);
        // This one colour span object is applied to both customer-care strings, which are separate
        // SpannableStrings.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_app_button));
        int startIndexMumbaiCare = mumbaiCare.indexOf("91");
        mumbaiCareText.setSpan(colorSpan, startIndexMumbaiCare, mumbaiCare.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mumbaiCareText.setSpan(new UnderlineSpan(), startIndexMumbaiCare, mumbaiCare.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mumbaiCareView.setText(mumbaiCareText);

        SpannableString puneCareText = new SpannableString(puneCare);
        // Same rule as for Mumbai: the Pune care text must contain "91".
        int startIndexPuneCare = puneCare.indexOf("91");
        puneCareText.setSpan(colorSpan, startIndexPuneCare, puneCare.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        puneCareText.setSpan(new UnderlineSpan(), startIndexPuneCare, puneCare.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        puneCareView.setText(puneCareText);
    }
}
