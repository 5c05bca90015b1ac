/*
 * Shows a web page whose URL and title code arrive in the launching intent, with JavaScript
 * enabled and a progress dialog until a page finishes loading. Title codes 1 to 7 pick a fixed
 * toolbar title. Any other code, or an intent without a "url" extra, leaves the default title.
 * Phone links open the dialer and mail links open a mail app; every other link loads in the same
 * view.
 */
package com.jalnoria.eber;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cabe.rider.R;
import com.jalnoria.eber.utils.UiUtils;

public class WebViewActivity extends BaseActivity {

    private String url = "";
    private int titleId;

    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }

    @Override
    public void onRequestApproved() {

    }

    @Override
    public void onRequestDeclined() {

    }

    @Override
    public void onClick(View v) {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initToolbar();
        // The title is read only when a url extra is present; without one, titleId stays 0 and url
        // stays empty.
        if (getIntent().hasExtra("url")) {  // read url and title id from the intent
            url = getIntent().getStringExtra("url");
            titleId = getIntent().getIntExtra("title", 0);
        }

        WebView webViewContact = findViewById(R.id.webViewContact);
        webViewContact.getSettings().setJavaScriptEnabled(true);

        switch (titleId) {
            case 1:
                setToolbarTitle("Privacy Policy");
                break;
            case 2:
                setToolbarTitle("Terms & Conditions");
                break;
            case 3:
                setToolbarTitle("FAQ");
                break;
            case 4:
                setToolbarTitle("Womens Safety & POSH");
                break;
            case 5:
                setToolbarTitle("Equal Opportunity and Non-Discriminatory Employe");
                break;
           case 6:
                setToolbarTitle("Zero Tolerance Policy On The Use Of Drugs And Alcohol");
                break;
            case 7:
                setToolbarTitle("Reach Us");
                break;
            default:
                break;
        }
        // Dismissed in onPageFinished, which runs for each page the view finishes loading.
        UiUtils.showProgressDialog(this);  // show progress till it loads
        webViewContact.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                UiUtils.dismissProgressDialog();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Checked with contains rather than by scheme, so any URL holding "tel:" anywhere
                // opens the dialer instead of loading.
                if (url.contains("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // A link containing "mailto" opens ACTION_SENDTO. Both branches return true, so
                // the view never loads a link on its own; the else branch loads it explicitly in
                // this same view.
                if (url.contains("mailto")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(url));
                    startActivity(emailIntent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webViewContact.loadUrl(url);
    }


    @Override
    public void onNavigationClick() {
        onBackPressed();
    }
}
