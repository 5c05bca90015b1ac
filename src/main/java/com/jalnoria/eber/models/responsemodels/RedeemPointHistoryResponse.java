/*
 * The getRedeemPointHistory reply: the point entries, the point total, the wallet value of one
 * point, and the fewest points a withdrawal needs. The two int fields read 0 when their keys are
 * absent, so a minimum of 0 cannot be told apart from a missing one.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.RedeemPointHistory;

public class RedeemPointHistoryResponse extends IsSuccessResponse {
    @SerializedName("wallet_history")
    private List<RedeemPointHistory> walletHistory;
    /**
     * Uses the same key as WithdrawRedeemPointResponse, which returns the total after a
     * withdrawal.
     */
    @SerializedName("total_redeem_point")
    private int totalRedeemPoint;
    /**
     * Wallet value of one point, as a whole number in text (the screen parses it as an int).
     */
    @SerializedName("user_redeem_point_value")
    private String userRedeemPointValue;
    @SerializedName("user_minimum_point_require_for_withdrawal")
    private int userMinimumPointRequireForWithdrawal;

    public List<RedeemPointHistory> getWalletHistory() {
        return walletHistory;
    }

    public int getTotalRedeemPoint() {
        return totalRedeemPoint;
    }

    public String getUserRedeemPointValue() {
        return userRedeemPointValue;
    }

    public int getUserMinimumPointRequireForWithdrawal() {
        return userMinimumPointRequireForWithdrawal;
    }
}
