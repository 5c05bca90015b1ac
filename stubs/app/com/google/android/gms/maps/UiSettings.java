package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (the maps renderer cannot run here)): draws nothing, so the settings change nothing. */
public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
