/*
 * Shows the soft keyboard for the challenge input when that field gains focus. On a focus gain it
 * checks that the activity's challenge input is enabled and focusable. It then posts a
 * ShowKeyboardRunnable to the input view, so the keyboard request runs later from the view's
 * message queue rather than inside the focus callback. When focus is lost, only the static
 * counters change.
 */
package com.solretix.challenge;

import android.view.View;

final class FocusKeyboardListener implements ViewFocusChangeListener {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    /**
     * Package-visible so that ShowKeyboardRunnable can reach the activity through its owner
     * reference.
     */
    final NativeChallengeActivity activity;

    FocusKeyboardListener(NativeChallengeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = current;
        int i1 = (i ^ 0x7a) + ((i & 0x7a) << 1) - 1;
        previous = i1 % 128;
        // Every path that does not post the keyboard runnable ends up after this labeled block,
        // where only the counters are updated.
        showKeyboard: {
            if (hasFocus) {
                i += 23;
                previous = i % 128;
                if (NativeChallengeActivity.getChallengeInput(this.activity).isEnabled()) {
                    int i4 = current;
                    int i5 = ((i4 | 0x4e) << 1) - (i4 ^ 0x4e) - 1;
                    previous = i5 % 128;
                    if (i5 % 2 == 0) {
                        boolean isFocusable = NativeChallengeActivity.getChallengeInput(this.activity).isFocusable();
                        int i6 = 81 / 0;
                        if (!isFocusable) {
                            break showKeyboard;
                        }
                    } else if (!NativeChallengeActivity.getChallengeInput(this.activity).isFocusable()) {
                        break showKeyboard;
                    }
                    NativeChallengeActivity.getChallengeInput(this.activity).post(new ShowKeyboardRunnable(this));
                    int i7 = previous;
                    int i8 = i7 & ~0x7b | ~i7 & 0x7b;
                    int i9 = -(-((i7 & 0x7b) << 1));
                    int i10 = (i8 ^ i9) + ((i9 & i8) << 1);
                    current = i10 % 128;
                }
            }
        }
        int i12 = previous;
        int i13 = (i12 & 0x13) + (i12 | 0x13);
        current = i13 % 128;
        if (i13 % 2 != 0) {
            throw null;
        }
    }
}
