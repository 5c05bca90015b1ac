package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class CityDetail {
    @SerializedName("_id")
    private String id;
    @SerializedName("countryid")
    private String countryid;
    @SerializedName("is_promo_apply_for_card")
    private int isPromoApplyForCard;
    @SerializedName("is_promo_apply_for_cash")
    private int isPromoApplyForCash;

    public String getId() {
        return id;
    }

    public String getCountryid() {
        return countryid;
    }

    public int getIsPromoApplyForCard() {
        return isPromoApplyForCard;
    }

    public int getIsPromoApplyForCash() {
        return isPromoApplyForCash;
    }
}
