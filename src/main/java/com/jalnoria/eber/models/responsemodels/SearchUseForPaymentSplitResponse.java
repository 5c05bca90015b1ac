/*
 * The searchUserForSplitPayment reply. The found user comes back in the same SplitPaymentRequest
 * shape that is used for split payment requests.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.SplitPaymentRequest;

public class SearchUseForPaymentSplitResponse extends IsSuccessResponse {
    @SerializedName("search_user_detail")
    private SplitPaymentRequest searchUserDetail;

    public SplitPaymentRequest getSearchUserDetail() {
        return searchUserDetail;
    }
}
