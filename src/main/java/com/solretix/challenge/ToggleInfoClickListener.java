/*
 * Toggles the help information section on each tap. If the section is visible, it is set to GONE
 * and the help label's end icon becomes the collapsed drawable. Otherwise it is made visible and
 * the icon becomes the expanded drawable. The icon goes in the end slot of
 * setCompoundDrawablesRelativeWithIntrinsicBounds, and the zeros leave the start, top and bottom
 * slots empty.
 */
package com.solretix.challenge;

import android.view.View;

final class ToggleInfoClickListener implements ViewClickListener {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    private NativeChallengeActivity activity;

    ToggleInfoClickListener(NativeChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Because previous starts at 1, the first tap computes i as 60, which is even, so it takes
        // the else-if check rather than the first branch.
        int i = previous + 59;
        current = i % 128;
        collapse: {
            if (i % 2 != 0) {
                int visibility = NativeChallengeActivity.getHelpInfo(this.activity).getVisibility();
                int i1 = 61 / 0;
                // A visible section is collapsed and any other state is expanded.
                if (visibility != View.VISIBLE) {
                    break collapse;
                }
            } else if (NativeChallengeActivity.getHelpInfo(this.activity).getVisibility() != View.VISIBLE) {
                break collapse;
            }
            // GONE rather than INVISIBLE releases the section's space in the layout while it is
            // collapsed.
            NativeChallengeActivity.getHelpInfo(this.activity).setVisibility(View.GONE);
            NativeChallengeActivity.getHelpLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ChallengeResources.IconResources.collapsedIcon, 0);
            int i2 = previous + 97;
            current = i2 % 128;
            return;
        }
        NativeChallengeActivity.getHelpInfo(this.activity).setVisibility(View.VISIBLE);
        NativeChallengeActivity.getHelpLabel(this.activity).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, ChallengeResources.IconResources.expandedIcon, 0);
        int i4 = previous;
        int i5 = i4 & 7;
        int i6 = (i4 | 7) & ~i5;
        int i7 = -(-(i5 << 1));
        int i8 = (i6 ^ i7) + ((i6 & i7) << 1);
        current = i8 % 128;
        if (i8 % 2 != 0) {
            throw null;
        }
    }
}
