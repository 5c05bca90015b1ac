/*
 * Carries one emergency contact record that Gson fills from, or writes to, JSON using the
 * snake_case key on each field. Plain getters and setters serve code that builds or edits a
 * contact, and the timestamps stay as unparsed strings.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class EmergencyContact {

    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("phone")
    private String phone;
    @SerializedName("name")
    private String name;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("_id")
    private String id;
    /**
     * Kept as an int rather than a boolean, so the JSON key must hold a number; when the key is
     * absent Gson leaves it at 0.
     */
    @SerializedName("is_always_share_ride_detail")
    private int isAlwaysShareRideDetail;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsAlwaysShareRideDetail() {
        return isAlwaysShareRideDetail;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }

    /**
     * Labels each field with its JSON key rather than the Java name and quotes the int field too,
     * so the output reads like the wire format but is not valid JSON.
     */
    @Override
    public String toString() {
        return
                "EmergencyContact{" +
                        "updated_at = '" + updatedAt + '\'' +
                        ",user_id = '" + userId + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",name = '" + name + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",_id = '" + id + '\'' +
                        ",is_always_share_ride_detail = '" + isAlwaysShareRideDetail + '\'' +
                        "}";
    }
}
