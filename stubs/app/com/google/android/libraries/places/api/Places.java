package com.google.android.libraries.places.api;

import android.content.Context;

/** Stand-in for the Places SDK's entry point (not served): there is no place service here, so initializing does nothing. */
public final class Places {
    public static void initialize(Context context, String apiKey) {
    }
}
