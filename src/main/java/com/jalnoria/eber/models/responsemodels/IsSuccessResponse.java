package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every server reply; the other replies extend it with their own keys.
 */
public class IsSuccessResponse {
    /**
     * A missing key reads as false, so a reply without it counts as failed.
     */
    @SerializedName("success")
    private boolean success;
    /**
     * A message code such as "102", shown through its message_code_ string.
     */
    @SerializedName("message")
    private String message;
    /**
     * An int; a missing or null key leaves it 0.
     */
    @SerializedName("error_code")
    private int errorCode;
    /**
     * An int flag, not a boolean; 0 when the key is absent.
     */
    @SerializedName("is_referral")
    private int isReferral;
    /**
     * Kept as text, not a number; null when absent.
     */
    @SerializedName("total_referral_credit")
    private String totalReferralCredit;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getIsReferral() {
        return isReferral;
    }

    public String getTotalReferralCredit() {
        return totalReferralCredit;
    }
}
