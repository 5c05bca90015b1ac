/*
 * Gson target shared by getAppSettings and getSettingsDetails: the admin settings, plus a pending
 * split payment request that stays null when the reply carries none.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;

public class SettingsDetailsResponse extends IsSuccessResponse {
    /**
     * Null when the admin_settings key is missing, so read it only after a null check.
     */
    @SerializedName("admin_settings")
    private AdminSettings adminSettings;
    /**
     * The split payment request waiting for this user, if any.
     */
    @SerializedName("split_payment_request")
    private SplitPaymentRequest splitPaymentRequest;

    public AdminSettings getAdminSettings() {
        return adminSettings;
    }

    public SplitPaymentRequest getSplitPaymentRequest() {
        return splitPaymentRequest;
    }
}
