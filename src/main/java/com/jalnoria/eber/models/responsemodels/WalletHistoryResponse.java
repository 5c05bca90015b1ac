/*
 * The getWalletHistory reply. Its wallet_history key matches the one RedeemPointHistoryResponse
 * reads, but here the entries are WalletHistory objects.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.WalletHistory;

public class WalletHistoryResponse extends IsSuccessResponse {
    @SerializedName("wallet_history")
    private List<WalletHistory> walletHistory;

    public List<WalletHistory> getWalletHistory() {
        return walletHistory;
    }
}
