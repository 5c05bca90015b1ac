/*
 * Creates one high-importance notification channel, with vibration and lights, each time the app
 * process starts. This runs only on Android 8.0 and later, since older versions have no
 * notification channels.
 */
package com.jalnoria.eber;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * This Application class loads when application started.
 */
public class EberApp extends Application {

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel =
                new NotificationChannel(
                    "eberuser2019", "Trip Status",
                    NotificationManager.IMPORTANCE_HIGH
                );
            channel.enableVibration(true);
            channel.enableLights(true);
            // Creating a channel whose ID already exists does not add a second channel.
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();

    }
}
