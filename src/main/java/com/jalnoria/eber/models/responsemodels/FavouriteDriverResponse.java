/*
 * Gson target for a reply that lists drivers under provider_list; ApiService maps both
 * getFavouriteDrivers and searchProviders to this class.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.FavouriteDriver;

public class FavouriteDriverResponse extends IsSuccessResponse {
    @SerializedName("provider_list")
    private List<FavouriteDriver> providerList;

    public List<FavouriteDriver> getProviderList() {
        return providerList;
    }
}
