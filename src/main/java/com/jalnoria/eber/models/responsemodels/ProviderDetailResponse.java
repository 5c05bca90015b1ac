/*
 * The getProviderDetail reply: a single Provider under the provider key, null when that key is
 * missing.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Provider;

public class ProviderDetailResponse extends IsSuccessResponse {
    @SerializedName("provider")
    private Provider provider;

    public Provider getProvider() {
        return provider;
    }
}
