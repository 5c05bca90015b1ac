package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class AdminSettings {
    @SerializedName("android_user_app_version_code")
    private String androidUserAppVersionCode;
    @SerializedName("android_user_app_force_update")
    private boolean androidUserAppForceUpdate;

    public String getAndroidUserAppVersionCode() {
        return androidUserAppVersionCode;
    }

    public boolean isAndroidUserAppForceUpdate() {
        return androidUserAppForceUpdate;
    }
}
