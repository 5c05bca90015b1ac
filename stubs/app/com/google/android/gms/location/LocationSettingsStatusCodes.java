package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Stand-in for Google Play services' LocationSettingsStatusCodes (the served one needs Google Play services, absent here). */
public final class LocationSettingsStatusCodes extends CommonStatusCodes {
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
