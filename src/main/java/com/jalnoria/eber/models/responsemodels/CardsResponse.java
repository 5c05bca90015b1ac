/*
 * Gathers saved cards, the available gateways, wallet balance and settings, and the fields a
 * payment step may return, such as an authorization URL, an HTML form, a client secret, a required
 * parameter or a reference. Which fields are filled depends on the reply, and unset ones stay null
 * or zero, so callers read only those their call sends.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Card;
import com.jalnoria.eber.models.datamodels.PaymentGateway;

public class CardsResponse extends IsSuccessResponse {
    @SerializedName("card")
    private List<Card> card;
    @SerializedName("payment_gateway")
    private List<PaymentGateway> paymentGateway;
    @SerializedName("wallet")
    private double wallet;
    /**
     * A currency code such as USD; with PayPal (gateway 14) it must name a PayPal CurrencyCode.
     */
    @SerializedName("wallet_currency_code")
    private String walletCurrencyCode;
    /**
     * An int flag here, though Trip reads is_use_wallet as a boolean; code moving the value
     * between them must convert.
     */
    @SerializedName("is_use_wallet")
    private int isUseWallet;
    @SerializedName("payment_gateway_type")
    private int paymentGatewayType;
    @SerializedName("payment_status")
    private int paymentStatus;
    @SerializedName("authorization_url")
    private String authorizationUrl;
    @SerializedName("html_form")
    private String htmlForm;
    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("client_secret")
    private String clientSecret;
    @SerializedName("required_param")
    private String requiredParam;
    @SerializedName("reference")
    private String reference;
    /**
     * Two error keys, error and error_message, are kept apart; either or both may be null.
     */
    @SerializedName("error")
    private String error;
    @SerializedName("error_message")
    private String errorMessage;

    public List<Card> getCard() {
        return card;
    }

    public List<PaymentGateway> getPaymentGateway() {
        return paymentGateway;
    }

    public double getWallet() {
        return wallet;
    }

    public String getWalletCurrencyCode() {
        return walletCurrencyCode;
    }

    public int getIsUseWallet() {
        return isUseWallet;
    }

    public int getPaymentGatewayType() {
        return paymentGatewayType;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public String getAuthorizationUrl() {
        return authorizationUrl;
    }

    public String getHtmlForm() {
        return htmlForm;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRequiredParam() {
        return requiredParam;
    }

    public String getReference() {
        return reference;
    }

    public String getError() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
