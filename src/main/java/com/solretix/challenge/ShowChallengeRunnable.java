/*
 * Locks the challenge screen and shows progress. It disables the submit button if it is present
 * and currently enabled, and for UI type "01" it makes the challenge input unfocusable. It then
 * disables cancel, shows the progress indicator and sets the window to ignore touches.
 * HideChallengeRunnable reverses each of these steps, so the window stays untouchable until that
 * runnable runs.
 */
package com.solretix.challenge;

import android.view.View;
import android.view.WindowManager;

final class ShowChallengeRunnable implements Runnable {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    private NativeChallengeActivity activity;

    ShowChallengeRunnable(NativeChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int i = current;
        int i1 = i & 0x67;
        int i2 = i | 0x67;
        int i3 = ((i1 | i2) << 1) - (i2 ^ i1);
        previous = i3 % 128;
        disableButton: {
            // A missing submit button skips only the disabling step, and the cancel, progress and
            // touch changes below still apply.
            if (NativeChallengeActivity.getSubmitButton(this.activity) != null) {
                int i5 = previous;
                int i6 = i5 & 0x75;
                int i7 = i6 - ~-(-(i5 ^ 0x75 | i6)) - 1;
                current = i7 % 128;
                if (i7 % 2 != 0) {
                    boolean submitEnabled = NativeChallengeActivity.isSubmitEnabled(this.activity);
                    int i8 = 84 / 0;
                    if (!submitEnabled) {
                        break disableButton;
                    }
                } else if (!NativeChallengeActivity.isSubmitEnabled(this.activity)) {
                    break disableButton;
                }
                // The button is disabled only when isSubmitEnabled reports true, which is the same
                // check HideChallengeRunnable makes before enabling it again.
                NativeChallengeActivity.getSubmitButton(this.activity).setEnabled(false);
                int i9 = previous;
                int i10 = (i9 ^ 0x7d | i9 & 0x7d) << 1;
                int i11 = -(~i9 & 0x7d | i9 & ~0x7d);
                int i12 = (i10 & i11) + (i11 | i10);
                current = i12 % 128;
            }
        }
        // For UI type "01" the input loses focusability, so it cannot gain focus and set off
        // FocusKeyboardListener while the screen is locked.
        if (NativeChallengeActivity.getAcsUiType(this.activity).equals("01")) {
            int i14 = previous;
            int i15 = i14 ^ 0x2f;
            int i16 = (i14 & 0x2f) << 1;
            int i17 = ((i15 | i16) << 1) - (i16 ^ i15);
            current = i17 % 128;
            NativeChallengeActivity.getChallengeInput(this.activity).setFocusable(false);
            int i19 = current + 99;
            previous = i19 % 128;
        }
        NativeChallengeActivity.getCancelButton(this.activity).setEnabled(false);
        NativeChallengeActivity.getProgress(this.activity).setVisibility(View.VISIBLE);
        // Setting FLAG_NOT_TOUCHABLE makes the window ignore every touch until
        // HideChallengeRunnable clears it.
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        int i21 = previous;
        int i22 = i21 & 0xb;
        int i23 = i22 + (i21 ^ 0xb | i22);
        current = i23 % 128;
        if (i23 % 2 != 0) {
            throw null;
        }
    }
}
