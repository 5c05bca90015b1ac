/*
 * Checks that clearing session data drops only the session token while the device token and
 * language code stay, using a Robolectric application as the context.
 */
package com.jalnoria.eber.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    @Test
    public void oneSessionTokenIsKeptUntilTheSessionIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        // Each write goes through its own getInstance call, so the reads below pass only if values
        // set through earlier calls are visible to the instance fetched later.
        PreferenceHelper.getInstance(context).putSessionToken("session-1");
        PreferenceHelper.getInstance(context).putDeviceToken("device-1");
        PreferenceHelper.getInstance(context).putLanguageCode("hi");

        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        assertEquals("session-1", preferences.getSessionToken());

        // The device token and language code are set up front so the asserts after clearing can
        // show that clearSessionData keeps them.
        preferences.clearSessionData();
        assertNull(preferences.getSessionToken());
        assertEquals("device-1", preferences.getDeviceToken());
        assertEquals("hi", preferences.getLanguageCode());
    }
}
