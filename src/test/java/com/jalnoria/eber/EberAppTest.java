/*
 * Checks under Robolectric that the running application is EberApp and that starting it has
 * created the "eberuser2019" notification channel with high importance.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EberAppTest {
    @Test
    public void startCreatesTripStatusChannel() {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(EberApp.class, app.getClass());
        // getNotificationChannel gives null when no channel with that id exists, so the non-null
        // check proves the channel was created.
        NotificationChannel channel = app.getSystemService(NotificationManager.class)
                .getNotificationChannel("eberuser2019");
        assertNotNull(channel);
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }
}
