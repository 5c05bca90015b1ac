/*
 * The getPromoCodeList reply. Gson reads promo_codes into an ArrayList, and the getter returns
 * that same list rather than a copy.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.PromoCode;

public class PromoListResponse extends IsSuccessResponse {
    @SerializedName("promo_codes")
    private ArrayList<PromoCode> promoCodes;

    public ArrayList<PromoCode> getPromoCodes() {
        return promoCodes;
    }
}
