/*
 * Returns the challenge screen to an interactive state by undoing each step ShowChallengeRunnable
 * takes. It re-enables the submit button when one exists and the activity reports submission as
 * allowed. For UI type "01" it makes the challenge input focusable again. It then hides the
 * progress indicator, clears the window's not-touchable flag and re-enables cancel. Because it
 * changes views and window flags, it has to run on the UI thread.
 */
package com.solretix.challenge;

import android.view.View;
import android.view.WindowManager;

final class HideChallengeRunnable implements Runnable {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    private NativeChallengeActivity activity;

    HideChallengeRunnable(NativeChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = previous;
        int i1 = i & 0x11;
        int i2 = (i | 0x11) & ~i1;
        int i3 = i1 << 1;
        int i4 = ((i2 | i3) << 1) - (i2 ^ i3);
        current = i4 % 128;
        // A null submit button skips only the button step, and the rest of run() still restores
        // the screen.
        enableButton: {
            if (i4 % 2 != 0) {
                boolean missing = NativeChallengeActivity.getSubmitButton(this.activity) == null;
                int i5 = 46 / 0;
                if (missing) {
                    break enableButton;
                }
            } else if (NativeChallengeActivity.getSubmitButton(this.activity) == null) {
                break enableButton;
            }
            int i6 = previous;
            int i7 = ((i6 ^ 0x73 | i6 & 0x73) << 1) - ~-(~i6 & 0x73 | i6 & ~0x73) - 1;
            current = i7 % 128;
            // The button is turned back on only when the activity's submit state allows it, so a
            // submit that was already disabled stays disabled.
            if (NativeChallengeActivity.isSubmitEnabled(this.activity)) {
                int i9 = current;
                int i10 = ((i9 ^ 0x57 | i9 & 0x57) << 1) - (~i9 & 0x57 | i9 & ~0x57);
                previous = i10 % 128;
                NativeChallengeActivity.getSubmitButton(this.activity).setEnabled(true);
                int i12 = previous;
                int i13 = i12 & 0x4d;
                int i14 = (i12 ^ 0x4d | i13) << 1;
                int i15 = -((i12 | 0x4d) & ~i13);
                int i16 = (i14 ^ i15) + ((i15 & i14) << 1);
                current = i16 % 128;
            }
        }
        // Only UI type "01" had its input made unfocusable by ShowChallengeRunnable, so only that
        // type gets focusability back here.
        if (NativeChallengeActivity.getAcsUiType(this.activity).equals("01")) {
            int i18 = current;
            int i19 = i18 & 0x43;
            int i20 = (i18 | 0x43) & ~i19;
            int i21 = -(-(i19 << 1));
            int i22 = ((i20 | i21) << 1) - (i20 ^ i21);
            previous = i22 % 128;
            NativeChallengeActivity.getChallengeInput(this.activity).setFocusable(true);
            int i24 = current;
            int i25 = (i24 & 0x2d) + (i24 | 0x2d);
            previous = i25 % 128;
        }
        // This clears the touch block set while the challenge is shown.
        NativeChallengeActivity.getProgress(this.activity).setVisibility(View.GONE);
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        NativeChallengeActivity.getCancelButton(this.activity).setEnabled(true);
        int i27 = current;
        int i28 = (i27 & 0xe) + (i27 | 0xe) - 1;
        previous = i28 % 128;
    }
}
