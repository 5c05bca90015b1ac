/*
 * Gson target for the reply that carries a single emergency contact under emergency_contact_data;
 * the contact stays null when that key is absent.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.EmergencyContact;

public class EmergencyContactResponse extends IsSuccessResponse {
    @SerializedName("emergency_contact_data")
    private EmergencyContact emergencyContactData;

    public EmergencyContact getEmergencyContactData() {
        return emergencyContactData;
    }
}
