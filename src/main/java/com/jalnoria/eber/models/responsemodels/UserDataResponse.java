/*
 * Gson target for login, register and updateProfile, which all return it. Each field is a direct
 * copy of one JSON key. Strings stay null and the int flags stay 0 when their key is missing, so a
 * reply without is_card_added reads as 0, the same as an explicit 0.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user, as answered to login, register and profile update; the referral flag is
 * the inherited is_referral.
 */
public class UserDataResponse extends IsSuccessResponse {
    @SerializedName("user_id")
    private String userId;
    @SerializedName("token")
    private String token;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * Kept apart from phone; this class never joins the dialling code to the number.
     */
    @SerializedName("country_phone_code")
    private String countryPhoneCode;
    @SerializedName("picture")
    private String picture;
    @SerializedName("social_unique_id")
    private String socialUniqueId;
    @SerializedName("referral_code")
    private String referralCode;
    /**
     * These are int flags, not booleans: Gson reads a number into each one, so a JSON true or
     * false under these keys makes the whole parse throw.
     */
    @SerializedName("is_document_uploaded")
    private int isDocumentUploaded;
    @SerializedName("user_type")
    private int userType;
    @SerializedName("is_card_added")
    private int isCardAdded;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryPhoneCode() {
        return countryPhoneCode;
    }

    public String getPicture() {
        return picture;
    }

    public String getSocialUniqueId() {
        return socialUniqueId;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getIsDocumentUploaded() {
        return isDocumentUploaded;
    }

    public int getUserType() {
        return userType;
    }

    public int getIsCardAdded() {
        return isCardAdded;
    }
}
