/*
 * Handles a tap on the cancel control by logging a "Cancel pressed" event for the native challenge
 * screen and then asking the activity to cancel the challenge. Two static counters, shared by
 * every instance, are recomputed on each tap and choose between two paths that make the same two
 * calls.
 */
package com.solretix.challenge;

import android.view.View;

final class CancelClickListener implements ViewClickListener {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    private NativeChallengeActivity activity;

    CancelClickListener(NativeChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // While current is still 0, i1 is 0, i2 is 7 and i3 is 7, which is odd, so the first tap
        // skips the if below.
        int i = current;
        int i1 = i & 7;
        int i2 = -(-(i | 7));
        int i3 = (i1 ^ i2) + ((i2 & i1) << 1);
        previous = i3 % 128;
        if (i3 % 2 == 0) {
            AnalyticsTracker.getInstance().logEvent("Native Challenge Screen", "Cancel pressed", null);
            NativeChallengeActivity.cancelChallenge(this.activity);
            throw null;
        }
        AnalyticsTracker.getInstance().logEvent("Native Challenge Screen", "Cancel pressed", null);
        NativeChallengeActivity.cancelChallenge(this.activity);
        int i4 = previous;
        int i5 = (-1 << 1) - (0xffffffff ^ (i4 & 0x30) + (i4 | 0x30));
        current = i5 % 128;
        if (i5 % 2 != 0) {
            throw null;
        }
    }
}
