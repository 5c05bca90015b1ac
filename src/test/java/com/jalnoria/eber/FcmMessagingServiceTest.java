/*
 * Drives FcmMessagingService under Robolectric by starting it with the intents the platform
 * delivers for a push or a new token, then checks the effects: local and app-wide broadcasts,
 * posted notifications, stored preferences and started activities. Every push test goes through
 * push, which builds, creates and starts the service and then drains the main looper so work
 * posted there has run before the assertions. The tests share only the Robolectric application and
 * the values PreferenceHelper stores.
 */
package com.jalnoria.eber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cabe.rider.R;
import com.jalnoria.eber.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    // A push as the system hands it to the service
    private void push(String id) {
        // The intent carries the push id and a JSON extraParam; the split test expects that JSON
        // to be forwarded unchanged.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("id", id).putExtra("extraParam", "{\"_id\":\"split7\"}");
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
        // Runs the main-thread tasks the service posted, such as broadcasts and notifications,
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tripAcceptedNotifiesAndBroadcastsLocally() {
        List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("eber.client.ACCEPTED"));
        push("203");
        assertEquals(List.of("eber.client.ACCEPTED"), received);
        // The notification is looked up by id 2688 in the shadow NotificationManager, and its text
        // must equal the string resource named for push id 203.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2688);
        assertEquals(app.getString(R.string.PUSH_MESSAGE_203), notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void splitRequestIsBroadcastWithItsData() {
        push("239");
        // getBroadcastIntents records intents sent with Context.sendBroadcast, not through
        // LocalBroadcastManager, so this checks an app-wide broadcast.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("eber.client.SPLIT_PAYMENT_REQUEST", sent.getAction());
        assertEquals("{\"_id\":\"split7\"}", sent.getStringExtra("extraParam"));
    }

    @Test
    public void announcementWithoutBodyIsStillShown() {
        push("244");
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2688));
    }

    @Test
    public void refreshedDeviceTokenIsStored() {
        Intent intent = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-2");
        // No looper idle follows, so the test depends on the token being stored during
        // startCommand itself.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
        assertEquals("device-2", PreferenceHelper.getInstance(app).getDeviceToken());
    }

    @Test
    public void forcedLogoutClearsSessionAndOpensMainScreen() {
        PreferenceHelper.getInstance(app).putSessionToken("jwt");
        push("220");
        assertNull(PreferenceHelper.getInstance(app).getSessionToken());
        // getNextStartedActivity returns and removes the first start intent recorded, so
        // MainActivity must be the first screen the service starts.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
