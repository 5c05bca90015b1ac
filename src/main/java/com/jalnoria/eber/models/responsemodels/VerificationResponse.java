/*
 * Returned by five ApiService calls, sendOtp among them; it adds only the user_sms flag.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class VerificationResponse extends IsSuccessResponse {
    @SerializedName("user_sms")
    private boolean userSms;

    public boolean isUserSms() {
        return userSms;
    }
}
