/*
 * Holds one provider's position as Gson fills it from the JSON keys "bearing", "location" and
 * "provider_id", with accessors for each field and a toString that prints all three.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProviderLocation {

	@SerializedName("bearing")
	private double bearing;
	/**
	 * The list is kept by reference: the getter returns it and the setter stores the caller's list
	 * without copying.
	 */
	@SerializedName("location")
	private List<Double> location;
	@SerializedName("provider_id")
	private String providerId;

	@Override
	public String toString() {
		return "ProviderLocation{" + "bearing = '" + bearing + '\''
				+ ",provider_id = '" + providerId + '\'' + ",location = '"
				+ location + '\'' + "}";
	}

	public double getBearing() {
		return bearing;
	}

	public List<Double> getLocation() {
		return location;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setBearing(double bearing) {
		this.bearing = bearing;
	}

	public void setLocation(List<Double> location) {
		this.location = location;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}
}
