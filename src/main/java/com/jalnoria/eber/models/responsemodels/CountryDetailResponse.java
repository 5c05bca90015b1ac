/*
 * Adds the country list to the success reply under getters named getSuccess and getCountry_list;
 * getSuccess just returns isSuccess().
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.Country;

public class CountryDetailResponse extends IsSuccessResponse {
    @SerializedName("country_list")
    private ArrayList<Country> countryList;

    public boolean getSuccess() {
        return isSuccess();
    }

    public ArrayList<Country> getCountry_list() {
        return countryList;
    }
}
