package com.google.android.gms.location;

/** Stand-in for Google Play services' LocationSettingsRequest (the served one needs Google Play services, absent here). */
public final class LocationSettingsRequest {
    LocationSettingsRequest() {
    }

    public static final class Builder {
        /** Only the GPS provider's state is checked, so the request is not kept. */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
