/*
 * Holds the app-wide settings the server returns, filled by Gson from the JSON keys named in each
 * annotation and read through getters only. With no setters, values change only by parsing a new
 * response. A key missing from the JSON leaves null for strings, false for booleans and 0 for
 * ints.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class AdminSettings {
    /**
     * Kept as a String, so comparing it with the installed version code needs a conversion to a
     * number first.
     */
    @SerializedName("android_user_app_version_code")
    private String androidUserAppVersionCode;
    @SerializedName("android_user_app_force_update")
    private boolean androidUserAppForceUpdate;
    /**
     * The key and URL strings are returned as sent, with no check here that they are present or
     * well formed.
     */
    @SerializedName("stripe_key")
    private String stripeKey;
    @SerializedName("google_api_key")
    private String googleApiKey;
    @SerializedName("google_server_key")
    private String googleServerKey;
    @SerializedName("terms_url")
    private String termsUrl;
    @SerializedName("privacy_policy_url")
    private String privacyPolicyUrl;
    @SerializedName("tracking_base_url")
    private String trackingBaseUrl;
    @SerializedName("admin_email")
    private String adminEmail;
    @SerializedName("call_number")
    private String callNumber;
    /**
     * These feature switches are booleans, so an absent key counts as off.
     */
    @SerializedName("login_with_otp")
    private boolean loginWithOtp;
    @SerializedName("phone_verification_required")
    private boolean phoneVerificationRequired;
    @SerializedName("email_required")
    private boolean emailRequired;
    @SerializedName("sms_verification_on")
    private boolean smsVerificationOn;
    @SerializedName("referral_required")
    private boolean referralRequired;
    @SerializedName("email_option_enabled")
    private boolean emailOptionEnabled;
    /**
     * Plain ints with no check that the minimum is at most the maximum; both are 0 when the keys
     * are missing.
     */
    @SerializedName("phone_number_min_length")
    private int phoneNumberMinLength;
    @SerializedName("phone_number_max_length")
    private int phoneNumberMaxLength;
    /**
     * 0 when absent, and set independently of the show_split_payment switch below.
     */
    @SerializedName("max_split_payment_users")
    private int maxSplitPaymentUsers;
    @SerializedName("show_split_payment")
    private boolean showSplitPayment;
    @SerializedName("path_draw")
    private boolean pathDraw;
    /**
     * Availability is an int rather than a boolean; these two fit
     * PaymentModeDialog.setPaymentOptions directly, which offers a mode only for 1.
     */
    @SerializedName("payment_card_available")
    private int paymentCardAvailable;
    @SerializedName("payment_cash_available")
    private int paymentCashAvailable;
    /**
     * Also an int status, 0 when absent; its values are not interpreted in this class.
     */
    @SerializedName("wallet_payment_status")
    private int walletPaymentStatus;

    /**
     * Null until a response carrying the key has been parsed.
     */
    public String getAndroidUserAppVersionCode() {
        return androidUserAppVersionCode;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return androidUserAppForceUpdate;
    }

    public String getStripeKey() {
        return stripeKey;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public String getGoogleServerKey() {
        return googleServerKey;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTrackingBaseUrl() {
        return trackingBaseUrl;
    }

    public String getAdminEmail() {
        return adminEmail;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public boolean isLoginWithOtp() {
        return loginWithOtp;
    }

    public boolean isPhoneVerificationRequired() {
        return phoneVerificationRequired;
    }

    public boolean isEmailRequired() {
        return emailRequired;
    }

    public boolean isSmsVerificationOn() {
        return smsVerificationOn;
    }

    public boolean isReferralRequired() {
        return referralRequired;
    }

    public boolean isEmailOptionEnabled() {
        return emailOptionEnabled;
    }

    public int getPhoneNumberMinLength() {
        return phoneNumberMinLength;
    }

    public int getPhoneNumberMaxLength() {
        return phoneNumberMaxLength;
    }

    public int getMaxSplitPaymentUsers() {
        return maxSplitPaymentUsers;
    }

    public boolean isShowSplitPayment() {
        return showSplitPayment;
    }

    public boolean isPathDraw() {
        return pathDraw;
    }

    public int getPaymentCardAvailable() {
        return paymentCardAvailable;
    }

    public int getPaymentCashAvailable() {
        return paymentCashAvailable;
    }

    public int getWalletPaymentStatus() {
        return walletPaymentStatus;
    }
}
