package com.jalnoria.eber;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The README's start command (not part of the test suite): starts the server stand-in on a free port, starts the app
 * from its launcher under Robolectric, follows the screens it opens by itself and prints the one it reached.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = new StubServer();
        System.out.println("server stand-in: " + StandIn.start(server));
        Activity screen = StandIn.launch();
        // Up to 500 rounds of about 10 ms. i is reset whenever a screen opens, so the loop ends
        // about 5 s after the last navigation.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // Intents without a component are not followed.
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                i = 0;
            }
            Thread.sleep(10);
        }
        System.out.println("screen reached: " + screen.getClass().getSimpleName());
        StandIn.stop(server);
    }
}
