/*
 * Keeps app state in one private shared-preferences file, with a typed getter and putter for each
 * key. getInstance builds a new wrapper on every call, but all wrappers read and write that same
 * file, so a value put through one is seen through any other. Each put makes and applies its own
 * edit. Missing strings read as null; numbers and flags read as the default written in their
 * getter. clearSessionData removes every key except those in KEPT_ON_LOGOUT.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

/**
 * The app's stored values: the signed-in user and session (written by ParseContent from the
 * server's user data), the server's settings, and the user's own choices (language, sounds, city).
 * A getter getFoo()/isFoo() of a server value has the setter putFoo(value).
 */
public class PreferenceHelper {
    /**
     * The platform returns the same SharedPreferences object for the same file name within a
     * process, so every wrapper shares this state.
     */
    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences("rider_preferences", Context.MODE_PRIVATE);
    }

    public static PreferenceHelper getInstance(Context context) {
        // A new wrapper on every call, with nothing cached, so there is no shared helper object to
        // set up or reset.
        return new PreferenceHelper(context);
    }

    /**
     * Null is the default, so callers must handle a key that was never written or was cleared on
     * logout.
     */
    private String getString(String key) {
        return preferences.getString(key, null);
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background; a get
        // right after a put already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Each put makes its own edit, so several puts in a row are applied one at a time, not as one
     * batch.
     */
    private void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    private void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** Kept on logout: the device token, the chosen language and the server's settings. */
    private static final List<String> KEPT_ON_LOGOUT = Arrays.asList("device_token", "language_code",
            "stripe_key", "google_api_key", "google_server_key", "terms_url", "privacy_policy_url",
            "tracking_base_url", "admin_email", "call_number", "login_with_otp", "phone_verification_required",
            "email_required", "sms_verification_on", "referral_required", "minimum_phone_number_length",
            "maximum_phone_number_length", "email_option_enabled", "max_split_payment_users",
            "is_show_split_payment", "is_path_draw", "payment_card_available", "payment_cash_available",
            "wallet_payment_status");

    /**
     * Logging out or deleting the account forgets the user, the session and their data; the
     * settings from getAppSettings stay until they are fetched again.
     */
    public void clearSessionData() {
        // One editor gathers every removal, so all of them are applied together by the single
        // apply below.
        SharedPreferences.Editor editor = preferences.edit();
        // Iterating getAll while removing through the editor is allowed, because the removals only
        // take effect at apply.
        for (String key : preferences.getAll().keySet()) {
            // Any key not in the list is removed; for example trip_status_sound_on is cleared, so
            // it reads true again after logout.
            if (!KEPT_ON_LOGOUT.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    // The signed-in user and the session.

    public String getSessionToken() { return getString("session_token"); }
    /**
     * Written only when applyUserDataResponse handles a new session, and removed on logout.
     */
    public void putSessionToken(String value) { put("session_token", value); }

    public String getUserId() { return getString("user_id"); }
    public void putUserId(String value) { put("user_id", value); }

    public String getFirstName() { return getString("first_name"); }
    public void putFirstName(String value) { put("first_name", value); }

    public String getLastName() { return getString("last_name"); }
    public void putLastName(String value) { put("last_name", value); }

    public String getEmail() { return getString("email"); }
    public void putEmail(String value) { put("email", value); }

    public String getContact() { return getString("contact"); }
    public void putContact(String value) { put("contact", value); }

    public String getCountryPhoneCode() { return getString("country_phone_code"); }
    public void putCountryPhoneCode(String value) { put("country_phone_code", value); }

    public String getProfilePic() { return getString("profile_pic"); }
    public void putProfilePic(String value) { put("profile_pic", value); }

    public String getSocialId() { return getString("social_id"); }
    public void putSocialId(String value) { put("social_id", value); }

    public String getReferralCode() { return getString("referral_code"); }
    public void putReferralCode(String value) { put("referral_code", value); }

    /**
     * Reads 0 when unset or after logout; written only for a new session.
     */
    public int getReferralStatus() { return preferences.getInt("referral_status", 0); }
    public void putReferralStatus(int value) { put("referral_status", value); }

    public boolean isReferralRequired() { return preferences.getBoolean("referral_required", false); }
    public void putReferralRequired(boolean value) { put("referral_required", value); }

    /**
     * Reads 0 when unset; like the referral status, it is stored only for a new session.
     */
    public int getIsDocumentUploaded() { return preferences.getInt("is_document_uploaded", 0); }
    public void putIsDocumentUploaded(int value) { put("is_document_uploaded", value); }

    public int getIsCardAdded() { return preferences.getInt("is_card_added", 0); }
    public void putIsCardAdded(int value) { put("is_card_added", value); }

    public int getUserType() { return preferences.getInt("user_type", 0); }
    public void putUserType(int value) { put("user_type", value); }

    public boolean isLoginWithOtp() { return preferences.getBoolean("login_with_otp", false); }
    public void putLoginWithOtp(boolean value) { put("login_with_otp", value); }

    /**
     * Written by applyTripResponse from each trip reply that succeeds, and removed on logout.
     */
    public String getTripId() { return getString("trip_id"); }
    public void putTripId(String value) { put("trip_id", value); }

    /**
     * Not in KEPT_ON_LOGOUT, so it is removed on logout, unlike device_token below.
     */
    public String getFirebaseToken() { return getString("firebase_token"); }
    public void putFirebaseToken(String value) { put("firebase_token", value); }

    /**
     * Kept on logout, so it survives a change of account.
     */
    public String getDeviceToken() { return getString("device_token"); }
    public void putDeviceToken(String value) { put("device_token", value); }

    // The server's settings.

    public boolean isPhoneVerificationRequired() { return preferences.getBoolean("phone_verification_required", false); }
    public void putPhoneVerificationRequired(boolean value) { put("phone_verification_required", value); }

    public boolean isEmailRequired() { return preferences.getBoolean("email_required", false); }
    public void putEmailRequired(boolean value) { put("email_required", value); }

    public boolean isSmsVerificationOn() { return preferences.getBoolean("sms_verification_on", false); }
    public void putSmsVerificationOn(boolean value) { put("sms_verification_on", value); }

    public boolean isEmailOptionEnabled() { return preferences.getBoolean("email_option_enabled", false); }
    public void putEmailOptionEnabled(boolean value) { put("email_option_enabled", value); }

    /** Until the server's settings arrive a phone number may have 7 to 12 digits. */
    public int getMinimumPhoneNumberLength() { return preferences.getInt("minimum_phone_number_length", 7); }
    /**
     * A value from the server replaces the default of 7 and is kept across logouts.
     */
    public void putMinimumPhoneNumberLength(int value) { put("minimum_phone_number_length", value); }

    public int getMaximumPhoneNumberLength() { return preferences.getInt("maximum_phone_number_length", 12); }
    /**
     * A value from the server replaces the default of 12 and is kept across logouts.
     */
    public void putMaximumPhoneNumberLength(int value) { put("maximum_phone_number_length", value); }

    public int getWalletPaymentStatus() { return preferences.getInt("wallet_payment_status", 0); }
    public void putWalletPaymentStatus(int value) { put("wallet_payment_status", value); }

    public boolean getIsShowSplitPayment() { return preferences.getBoolean("is_show_split_payment", false); }
    public void putIsShowSplitPayment(boolean value) { put("is_show_split_payment", value); }

    public boolean getIsPathDraw() { return preferences.getBoolean("is_path_draw", false); }
    public void putIsPathDraw(boolean value) { put("is_path_draw", value); }

    public int getMaxSplitPaymentUsers() { return preferences.getInt("max_split_payment_users", 0); }
    public void putMaxSplitPaymentUsers(int value) { put("max_split_payment_users", value); }

    public int getPaymentCardAvailable() { return preferences.getInt("payment_card_available", 0); }
    public void putPaymentCardAvailable(int value) { put("payment_card_available", value); }

    public int getPaymentCashAvailable() { return preferences.getInt("payment_cash_available", 0); }
    public void putPaymentCashAvailable(int value) { put("payment_cash_available", value); }

    /**
     * The two promo flags are written only when a trip reply carries city detail; both read 0
     * otherwise, and both are cleared on logout.
     */
    public int getPromoApplyForCard() { return preferences.getInt("promo_apply_for_card", 0); }
    public void putPromoApplyForCard(int value) { put("promo_apply_for_card", value); }

    public int getPromoApplyForCash() { return preferences.getInt("promo_apply_for_cash", 0); }
    public void putPromoApplyForCash(int value) { put("promo_apply_for_cash", value); }

    public String getStripeKey() { return getString("stripe_key"); }
    public void putStripeKey(String value) { put("stripe_key", value); }

    public String getGoogleApiKey() { return getString("google_api_key"); }
    public void putGoogleApiKey(String value) { put("google_api_key", value); }

    public String getGoogleServerKey() { return getString("google_server_key"); }
    public void putGoogleServerKey(String value) { put("google_server_key", value); }

    public String getTermsUrl() { return getString("terms_url"); }
    public void putTermsUrl(String value) { put("terms_url", value); }

    public String getPrivacyPolicyUrl() { return getString("privacy_policy_url"); }
    public void putPrivacyPolicyUrl(String value) { put("privacy_policy_url", value); }

    public String getTrackingBaseUrl() { return getString("tracking_base_url"); }
    public void putTrackingBaseUrl(String value) { put("tracking_base_url", value); }

    public String getAdminEmail() { return getString("admin_email"); }
    public void putAdminEmail(String value) { put("admin_email", value); }

    public String getCallNumber() { return getString("call_number"); }
    public void putCallNumber(String value) { put("call_number", value); }

    // The user's own choices and screen state.

    /** Empty until chosen: LocaleContextWrapper then uses the device language when supported. */
    public String getLanguageCode() { return preferences.getString("language_code", ""); }
    public void putLanguageCode(String value) { put("language_code", value); }

    /**
     * Reads null until a city is chosen, and is cleared on logout.
     */
    public String getCityId() { return getString("city_id"); }
    public void putCityId(String value) { put("city_id", value); }
    public void putCityName(String value) { put("city_name", value); }

    /**
     * The three sound flags default to true, so each sound stays on until the user turns it off,
     * and is on again after logout since these keys are not kept.
     */
    public boolean isTripStatusSoundOn() { return preferences.getBoolean("trip_status_sound_on", true); }
    public void putTripStatusSoundOn(boolean value) { put("trip_status_sound_on", value); }

    public boolean isDriverArrivedSoundOn() { return preferences.getBoolean("driver_arrived_sound_on", true); }
    public void putDriverArrivedSoundOn(boolean value) { put("driver_arrived_sound_on", value); }

    public boolean isPushNotificationSoundOn() { return preferences.getBoolean("push_notification_sound_on", true); }
    public void putPushNotificationSoundOn(boolean value) { put("push_notification_sound_on", value); }

    /**
     * This flag and the pending flags below are removed on logout, as none of them is in
     * KEPT_ON_LOGOUT.
     */
    public void setHasUnreadNotification(boolean value) { put("has_unread_notification", value); }

    public void setRatingPending(boolean value) { put("rating_pending", value); }

    public void setTripRequestPending(boolean value) { put("trip_request_pending", value); }

    public void putIsPushReceived(boolean value) { put("is_push_received", value); }
}
