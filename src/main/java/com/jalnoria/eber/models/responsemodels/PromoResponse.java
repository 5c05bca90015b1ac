/*
 * The applyPromoCode reply, which adds only the id of the applied promo.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class PromoResponse extends IsSuccessResponse {
    @SerializedName("promo_id")
    private String promoId;

    public String getPromoId() {
        return promoId;
    }
}
