/*
 * Builds a filled AuthRequestData for a code-entry challenge and launches NativeChallengeActivity
 * with it; the tests reuse otpChallenge as a complete baseline and change single fields.
 */
package com.solretix.challenge;

import android.content.Context;
import android.content.Intent;

/** Example: starts the 3-D Secure challenge screen with a one-time-code challenge (ACS UI type 01). */
public final class ChallengeExample {

    /**
     * A new object is made on each call, so a test may null out fields without touching any other
     * test's data.
     */
    public static AuthRequestData otpChallenge() {
        AuthRequestData data = new AuthRequestData();
        data.threeDsServerTransId = "8a880dc0-d2d2-4067-bcb1-b08d1690b26e";
        data.acsTransId = "d7c1ee99-9478-44a6-b1f2-391e29c6b340";
        data.sdkTransId = "b2385523-a66c-4907-ac3c-91848e8c0067";
        data.acsCounterAtoS = "001";
        data.messageVersion = "2.1.0";
        data.challengeCompletionInd = "N";
        data.acsUiType = "01";
        data.challengeInfoText = "Enter the code sent to your phone";
        data.submitAuthenticationLabel = "Verify";
        return data;
    }

    public static void start(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
        // rather than an activity, as in the test, and Android refuses such a start without it.
        context.startActivity(new Intent(context, NativeChallengeActivity.class)
                .putExtra(NativeChallengeActivity.EXTRA_AUTH_DATA, otpChallenge())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
