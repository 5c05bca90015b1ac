/*
 * Adds the wallet balance and its currency code to the success reply; the balance reads 0.0 and
 * the code null when absent.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class AddWalletResponse extends IsSuccessResponse {
    @SerializedName("wallet")
    private double wallet;
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }
}
