/*
 * Adds the list of emergency contacts to the success reply; the list is null, not empty, when the
 * key is absent.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.EmergencyContact;

public class AllEmergencyContactsResponse extends IsSuccessResponse {
    @SerializedName("emergency_contact_data")
    private List<EmergencyContact> emergencyContactData;

    public List<EmergencyContact> getEmergencyContactData() {
        return emergencyContactData;
    }
}
