/*
 * Shows one wallet transaction passed in the launching intent under the key "BUNDLE". It shows a
 * title from the comment id, a signed amount with the resulting wallet total, the id, date and
 * time, the description, and an exchange rate when it is not 1. onCreate binds every view before
 * calling showDetails. showDetails stores the transaction in walletHistory, and applyStatusStyle
 * reads that field, so the call order matters. Nothing is fetched from the server.
 */
package com.jalnoria.eber;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyAppTitleFontTextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.models.datamodels.WalletHistory;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class WalletDetailActivity extends BaseActivity {

    /**
     * Set by showDetails from the intent; applyStatusStyle reads it and must run after it is set.
     */
    private WalletHistory walletHistory;
    private MyFontTextView transactionDateText, descriptionText,transactionTimeText,
            withdrawalIdText,currentRateTagText,amountTagText;
    private MyAppTitleFontTextView amountText, currentRateText, totalAmountText;

    /**
     * Shows the no-internet dialog while offline and removes it once connectivity returns.
     */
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
    public void onBackPressed() {
        super.onBackPressed();  //  on back button press
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {  // create activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_detail);
        initToolbar();
        totalAmountText = findViewById(R.id.tvTotalWalletAmount);
        amountText = findViewById(R.id.tvAmount);
        withdrawalIdText = findViewById(R.id.tvWithdrawalID); // Id of Wallet
        transactionDateText = findViewById(R.id.tvTransactionDate);
        transactionTimeText = findViewById(R.id.tvTransactionTime);
        currentRateText = findViewById(R.id.tvCurrentRate);
        descriptionText = findViewById(R.id.tvDescription);
        currentRateTagText=findViewById(R.id.tvTagCurrentRate);
        amountTagText=findViewById(R.id.tvAmountTag);
        showDetails();
    }


    @Override
    protected void onResume() {
        super.onResume();
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

    /**
     * Does nothing when the intent has no extras, which leaves the layout's default texts and
     * toolbar title.
     */
    private void showDetails() {
        if (getIntent().getExtras() != null) {
            walletHistory = getIntent().getExtras().getParcelable("BUNDLE");
            setToolbarTitle(getCommentTitle(walletHistory.getWalletCommentId()));
            applyStatusStyle(walletHistory.getWalletStatus());
            withdrawalIdText.setText(String.format("%s %s",
                    getResources().getString(R.string.text_id),
                    walletHistory.getUniqueId()));
            try {
                // Sets the parser's zone to UTC before reading the server timestamp. This changes
                // the format object on the instance returned by getInstance, not a copy. The date
                // and time are then shown through longDateFormat and time12Format with their own
                // zones.
                ParseContent.getInstance().isoUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = ParseContent.getInstance().isoUtcFormat
                        .parse(walletHistory.getCreatedAt()); // fetching the dates
                transactionDateText.setText(ParseContent.getInstance().longDateFormat.format(date));
                transactionTimeText.setText(ParseContent.getInstance().time12Format.format(date)); // fetching time
            } catch (ParseException e) {
                LogUtils.logError(WalletDetailActivity.class.getName(), e);
            }
            descriptionText.setText(walletHistory.getWalletDescription());    //fetching description of wallet
            // A rate of exactly 1 means no conversion, so the rate row is hidden. Otherwise a rate
            // of 0.92 from USD to EUR shows as "1 USD (0.9200EUR)", with four decimals and no
            // space before the second code.
            if (walletHistory.getCurrentRate() == 1) {
                currentRateTagText.setVisibility(View.GONE);
                currentRateText.setVisibility(View.GONE);
            } else {
                NumberFormat df = new DecimalFormat("0.0000");
                currentRateTagText.setVisibility(View.VISIBLE);
                currentRateText.setVisibility(View.VISIBLE);

                currentRateText.setText(String.format("%s %s (%s%s)",
                        "1",
                        walletHistory.getFromCurrencyCode(), df
                                .format(walletHistory.getCurrentRate()),
                        walletHistory.getToCurrencyCode()));
            }

        }
    }

    /**
     * Ids 1 to 4, 8 and 9 map to title strings; any other id returns "NA".
     */
    private String getCommentTitle(int walletCommentId) { // get title for a wallet comment id
        String commentTitle="NA";
        switch (walletCommentId) {
            case 1:
                commentTitle = getResources()
                        .getString(R.string.text_wallet_status_added_by_admin);
                break;

            case 2:
                commentTitle = getResources()
                        .getString(R.string.text_wallet_status_added_by_card);
                break;

            case 3:
                commentTitle = getResources()
                        .getString(R.string.text_wallet_status_added_by_referral);
                break;

            case 4:
                commentTitle = getString(R.string.text_wallet_status_amount_used_in_trip);
                break;

            case 9:
                commentTitle = getResources()
                        .getString(R.string.text_wallet_status_amount_send_to_friend);
                break;

            case 8:
                commentTitle = getResources()
                        .getString(R.string.text_wallet_status_amount_send_by_friend);
                break;

            default:
                break;
        }
        return commentTitle;
    }

    /**
     * Status 1 shows the added amount with a plus sign and the total in the to-currency. Status 2
     * shows the same getAddedWallet value with a minus sign and the total in the from-currency.
     * Any other status leaves the amount, its tag, its color and the total unset.
     */
    private void applyStatusStyle(int walletStatus) {
        switch (walletStatus) {
            case 1:
                amountText.setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_wallet_added, null));
                amountTagText
                        .setText(getResources().getString(R.string.text_added_amount));
                amountText.setText(String.format("+%s %s",
                        parseContent.priceFormat.format(
                                walletHistory.getAddedWallet()), walletHistory.getToCurrencyCode()));
                totalAmountText.setText(String.format("%s %s",
                        parseContent.priceFormat.format(
                                walletHistory.getTotalWalletAmount()), walletHistory.getToCurrencyCode()));
                break;
            case 2:
                amountText.setTextColor(ResourcesCompat.getColor(getResources(),
                        R.color.color_app_wallet_deduct, null));
                amountTagText
                        .setText(getResources().getString(R.string.text_deducted_amount));

                amountText.setText(String.format("-%s %s",
                        parseContent.priceFormat.format(
                                walletHistory.getAddedWallet()), walletHistory.getFromCurrencyCode()));
                totalAmountText.setText(String.format("%s %s",
                        parseContent.priceFormat.format(
                                walletHistory.getTotalWalletAmount()), walletHistory.getFromCurrencyCode()));
                break;

            default:
                break;
        }
    }

}
