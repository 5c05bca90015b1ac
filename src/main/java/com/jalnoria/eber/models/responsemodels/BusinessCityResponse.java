/*
 * Adds the list of business cities to the success reply; null rather than empty when city_list is
 * missing.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.BusinessCityDetails;

public class BusinessCityResponse extends IsSuccessResponse {
    @SerializedName("city_list")
    private List<BusinessCityDetails> cityList;

    public List<BusinessCityDetails> getCityList() {
        return cityList;
    }
}
