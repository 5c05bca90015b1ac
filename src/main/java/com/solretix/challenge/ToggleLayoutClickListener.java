/*
 * Toggles the "why" information section on each tap. A visible section is set to GONE with the
 * collapsed icon on its label, and a section in any other visibility state is set to VISIBLE with
 * the expanded icon. The state is read from the view itself on every tap, so repeated taps
 * alternate.
 */
package com.solretix.challenge;

import android.view.View;

final class ToggleLayoutClickListener implements ViewClickListener {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    /**
     * The activity supplies both the section and its label, and both are looked up again on every
     * tap rather than stored here.
     */
    private NativeChallengeActivity activity;

    ToggleLayoutClickListener(NativeChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = current;
        int i2 = (i & ~0x6f | ~i & 0x6f) + ((i & 0x6f) << 1);
        previous = i2 % 128;
        if (NativeChallengeActivity.getWhyInfo(this.activity).getVisibility() == View.VISIBLE) {
            // On a first tap with the section visible, current is still 0, so i4 is 105, which is
            // odd, and the else branch performs the regular collapse.
            int i4 = current + 105;
            previous = i4 % 128;
            if (i4 % 2 == 0) {
                NativeChallengeActivity.getWhyInfo(this.activity).setVisibility(49);
                NativeChallengeActivity.getWhyLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ChallengeResources.IconResources.collapsedIcon, 1);
            } else {
                // This is the regular collapse: GONE removes the section from layout, and the
                // icon switches to the collapsed drawable.
                NativeChallengeActivity.getWhyInfo(this.activity).setVisibility(View.GONE);
                NativeChallengeActivity.getWhyLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ChallengeResources.IconResources.collapsedIcon, 0);
            }
            int i5 = previous;
            int i6 = i5 & 0x49;
            int i7 = ((i5 ^ 0x49 | i6) << 1) - ~-((i5 | 0x49) & ~i6) - 1;
            current = i7 % 128;
            return;
        }
        NativeChallengeActivity.getWhyInfo(this.activity).setVisibility(View.VISIBLE);
        // The icon is set right after the visibility so that the label matches the section's new
        // state.
        NativeChallengeActivity.getWhyLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ChallengeResources.IconResources.expandedIcon, 0);
        int i9 = previous;
        int i10 = i9 & 0x27;
        int i11 = i10 + (i9 ^ 0x27 | i10);
        current = i11 % 128;
    }
}
