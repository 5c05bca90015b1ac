package com.solretix.challenge;

import java.util.ArrayList;

/** Result of checking a challenge response: valid, or the names of the missing fields. */
final class JsonMessage {
    /**
     * addKey does not clear this. Whoever records a missing field must also set valid to false.
     */
    boolean valid = true;
    final ArrayList<String> keys = new ArrayList<>();

    void addKey(String key) {
        keys.add(key);
    }

    boolean isValid() {
        return valid;
    }
}
