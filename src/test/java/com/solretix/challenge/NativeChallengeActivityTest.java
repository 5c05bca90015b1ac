/*
 * Drives NativeChallengeActivity under Robolectric: the example launch shows the challenge text
 * and button label, a submit click puts the screen into a busy state that a new intent clears, and
 * a challenge without transaction IDs finishes at once with the missing field names. Activities
 * are built from an intent carrying AuthRequestData under EXTRA_AUTH_DATA.
 */
package com.solretix.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.cabe.rider.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NativeChallengeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start, resume and visible, so the views exist and onCreate's checks of
     * the data have run before any assert.
     */
    private ActivityController<NativeChallengeActivity> open(AuthRequestData data) {
        return Robolectric.buildActivity(NativeChallengeActivity.class, new Intent(app, NativeChallengeActivity.class)
                .putExtra(NativeChallengeActivity.EXTRA_AUTH_DATA, data)).setup();
    }

    @Test
    public void exampleOpensTheChallenge() {
        ChallengeExample.start(app);
        // The intent recorded by the shadow application is reused to build the activity, so the
        // test covers exactly what ChallengeExample sends.
        NativeChallengeActivity activity = Robolectric.buildActivity(NativeChallengeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("Enter the code sent to your phone", ((TextView) activity.findViewById(R.id.tvChallengeInfo)).getText().toString());
        assertEquals("Verify", ((Button) activity.findViewById(R.id.btnChallengeSubmit)).getText().toString());
    }

    @Test
    public void submitShowsBusyStateUntilNextChallenge() {
        ActivityController<NativeChallengeActivity> controller = open(ChallengeExample.otpChallenge());
        NativeChallengeActivity activity = controller.get();
        View progress = activity.findViewById(R.id.progressChallenge);
        Button submit = activity.findViewById(R.id.btnChallengeSubmit);
        submit.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(submit.isEnabled());
        // Busy means progress shown, button disabled and the window's FLAG_NOT_TOUCHABLE set; the
        // submit itself goes out as an ACTION_SUBMIT broadcast.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(NativeChallengeActivity.ACTION_SUBMIT, shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Delivering a new challenge through a new intent is what ends the busy state, so all
        // three signs are checked to revert.
        controller.newIntent(new Intent().putExtra(NativeChallengeActivity.EXTRA_AUTH_DATA, ChallengeExample.otpChallenge()));
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(submit.isEnabled());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void incompleteChallengeReportsMissingFields() {
        AuthRequestData data = ChallengeExample.otpChallenge();
        // Null and empty both count as missing; the expected list keeps the order AcsTransID then
        // SdkTransID.
        data.acsTransId = null;
        data.sdkTransId = "";
        NativeChallengeActivity activity = open(data).get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("AcsTransID", "SdkTransID"),
                shadowOf(activity).getResultIntent().getStringArrayListExtra(NativeChallengeActivity.EXTRA_MISSING_FIELDS));
    }
}
