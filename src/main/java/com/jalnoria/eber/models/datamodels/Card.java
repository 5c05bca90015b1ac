/*
 * Holds one saved payment card as Gson reads it, plus a per-object selection flag. Fields map to
 * their JSON keys one to one, and the accessors neither check nor convert any value.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class Card {
    /**
     * Kept as a String, so a card ending in 0042 keeps its leading zeros, which an int would drop
     * to 42.
     */
    @SerializedName("last_four")
    private String lastFour;
    /**
     * The numeric type and the string cardType come from separate keys and are not linked here.
     */
    @SerializedName("type")
    private int type;

    @SerializedName("user_id")
    private String userId;
    @SerializedName("_id")
    private String id;
    /**
     * An int rather than a boolean, read as 0 if the key is absent; callers compare the number
     * themselves.
     */
    @SerializedName("is_default")
    private int isDefault;
    @SerializedName("card_type")
    private String cardType;

    @SerializedName("payment_method")
    private String paymentMethod;
    @SerializedName("customer_id")
    private String customerId;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Has no annotation, so no key named in this class sets it; its value rests on setSelectedCard
     * and starts false.
     */
    private boolean isSelectedCard;

    public String getCardType() {
        return cardType;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getId() {
        return id;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public int getType() {
        return type;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSelectedCard() {
        return isSelectedCard;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSelectedCard(boolean selectedCard) {
        isSelectedCard = selectedCard;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
