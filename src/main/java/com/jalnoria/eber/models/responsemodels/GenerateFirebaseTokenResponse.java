/*
 * Carries the firebase_token string from generateFirebaseToken; getSuccess is a second name for
 * the inherited isSuccess and returns the same flag.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;

public class GenerateFirebaseTokenResponse extends IsSuccessResponse {
    @SerializedName("firebase_token")
    private String firebaseToken;

    public boolean getSuccess() {
        return isSuccess();
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }
}
