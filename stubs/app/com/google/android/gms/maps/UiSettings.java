package com.google.android.gms.maps;

/** Stand-in for Google Maps' UiSettings (the maps renderer cannot run here): keeps what is set. */
public final class UiSettings {
    public boolean zoomControlsEnabled = true;
    public boolean compassEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
