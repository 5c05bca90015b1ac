/*
 * Shows a fixed list of policy entries and opens each one's web page in WebViewActivity. onCreate
 * attaches this activity as the click listener of six views, and onClick maps the tapped view's id
 * to a fixed page address and a numeric page id, which openWebPage passes on as extras. The
 * connectivity callback shows or hides the no-internet dialog, and the request callbacks do
 * nothing.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;

public class OurCompliancesActivity extends BaseActivity {
    private MyFontEdittextView termsView;
    private MyFontEdittextView privacyPolicyView;
    private MyFontEdittextView faqView;
    private MyFontTextView thankYouView;
    private MyFontEdittextView womenSafetyView;
    TextView opportunityView,toleranceView;

    /**
     * The "title" extra carries the int page id (1 to 6, chosen in onClick), not display text.
     */
    private void openWebPage(String url, int pageId) {
        Intent webIntent = new Intent(OurCompliancesActivity.this, WebViewActivity.class);
        webIntent.putExtra("url", url);
        webIntent.putExtra("title", pageId);
        startActivity(webIntent);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            dismissNoInternetDialog();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    public void onClick(View view) {
        // An id with no matching branch falls through every check and opens nothing.
        int id = view.getId();
        if (id == R.id.etPrivacyPolicy) {
            openWebPage("https://taxiservice.example/privacy-policy.php", 1);
        } else if (id == R.id.etTermsAndCondition) {
            openWebPage("https://taxiservice.example/terms-condition.php", 2);
        } else if (id == R.id.etFAQ) {
            openWebPage("https://taxiservice.example/faq.php", 3);
        } else if (id == R.id.et_womens_seafty) {
            openWebPage("https://taxiservice.example/women_safety.php", 4);
        } else if (id == R.id.et_opportunity) {
            openWebPage("https://taxiservice.example/equal_opportunity.php", 5);
        } else if (id == R.id.et_tolerancey_policy) {
            openWebPage("https://taxiservice.example/zero-tolerance-policy.php", 6);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_compliances);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.txt_our_compliances));
        termsView = findViewById(R.id.etTermsAndCondition);
        privacyPolicyView = findViewById(R.id.etPrivacyPolicy);
        faqView = findViewById(R.id.etFAQ);
        womenSafetyView = findViewById(R.id.et_womens_seafty);
        opportunityView=findViewById(R.id.et_opportunity);
        toleranceView=findViewById(R.id.et_tolerancey_policy);
        thankYouView = findViewById(R.id.tvThankYouFor);
        // The greeting string is formatted with the app name as its single argument.
        thankYouView.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));
        // All six views route taps to onClick, which tells them apart only by view id.
        privacyPolicyView.setOnClickListener(this);
        termsView.setOnClickListener(this);
        faqView.setOnClickListener(this);
        womenSafetyView.setOnClickListener(this);
        opportunityView.setOnClickListener(this);
        toleranceView.setOnClickListener(this);
    }

    @Override
    public void onNavigationClick() {
        // The toolbar's back arrow behaves exactly like the system back action.
        onBackPressed();
    }
}
