/*
 * The getVehicleTypes reply: the city's vehicle types under citytypes and the city's own details
 * under city_detail.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.CityDetail;
import com.jalnoria.eber.models.datamodels.CityType;

/**
 * The vehicle types of a business city.
 */
public class TypesResponse extends IsSuccessResponse {
    /**
     * The key is written as the single word citytypes, unlike the city_detail key below.
     */
    @SerializedName("citytypes")
    private List<CityType> cityTypes;
    @SerializedName("city_detail")
    private CityDetail cityDetail;

    public List<CityType> getCityTypes() {
        return cityTypes;
    }

    public CityDetail getCityDetail() {
        return cityDetail;
    }
}
