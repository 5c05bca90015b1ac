/*
 * Asks the system input method manager to show the soft keyboard for the activity's challenge
 * input. FocusKeyboardListener posts it after that input gains focus. It reaches the activity
 * through its owner listener and obtains the service from the object held by the activity's
 * context reference.
 */
package com.solretix.challenge;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardRunnable implements Runnable {
    // Counters that steer the branches below
    private static int current;
    private static int previous = 1;
    private FocusKeyboardListener owner;

    ShowKeyboardRunnable(FocusKeyboardListener focusKeyboardListener) {
        this.owner = focusKeyboardListener;
    }

    @Override
    public final void run() {
        int i = current;
        int i2 = (-1 << 1) - ~(((i | 0x6e) << 1) - (i ^ 0x6e));
        previous = i2 % 128;
        // getSystemService can return null when the service is unavailable, and the check below
        // then skips the request.
        InputMethodManager inputMethodManager = (InputMethodManager) NativeChallengeActivity.getContextReference(this.owner.activity).get()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            int i4 = previous;
            int i5 = ((i4 | 0x49) << 1) - ~-(~i4 & 0x49 | i4 & ~0x49) - 1;
            current = i5 % 128;
            // The keyboard may stay hidden if the system decides against showing it.
            inputMethodManager.showSoftInput(NativeChallengeActivity.getChallengeInput(this.owner.activity), InputMethodManager.SHOW_IMPLICIT);
        }
        int i7 = previous;
        int i8 = (i7 ^ 0x6f) + ((i7 & 0x6f) << 1);
        current = i8 % 128;
    }
}
