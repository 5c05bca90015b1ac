/*
 * The withdrawRedeemPoint reply, which adds only the point total under total_redeem_point.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class WithdrawRedeemPointResponse extends IsSuccessResponse {
    @SerializedName("total_redeem_point")
    private int totalRedeemPoint;

    public int getTotalRedeemPoint() {
        return totalRedeemPoint;
    }
}
