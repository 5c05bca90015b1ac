/*
 * Writes challenge-screen events to the Android info log through one shared instance, tagged with
 * the screen name.
 */
package com.solretix.challenge;

import android.util.Log;

/** Logs the challenge screen's user events. */
final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    void logEvent(String screen, String event, String detail) {
        // A null detail logs the event alone; otherwise the line reads event: detail.
        Log.i(screen, detail == null ? event : event + ": " + detail);
    }
}
