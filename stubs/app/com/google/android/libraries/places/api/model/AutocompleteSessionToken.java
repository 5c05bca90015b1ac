package com.google.android.libraries.places.api.model;

/** Stand-in for the Places SDK's autocomplete session token (not served): a token that only groups searches. */
public final class AutocompleteSessionToken {
    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
