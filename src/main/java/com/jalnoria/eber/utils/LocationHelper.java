package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationHelper {
    /**
     * In metres: smaller moves do not trigger an update.
     */
    public static final Float smallestDisplacement = 5.0f;

    private final Context context;
    public LocationRequest locationRequest;
    private n9.h_2 settingsRequest;

    private final n9.c_2 fusedClient;
    private n9.m_2 settingsClient;
    private n9.f_2 locationCallback;
    private LocationChangeListener locationListener;

    public LocationHelper(Context context) {
        this.context = context;
        fusedClient = n9.g_2.a(context);
        createLocationRequest();
        createLocationCallback();
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.d();
        // Values in milliseconds: 5000 asked for, and updates at most every 4000.
        locationRequest.w(5000);
        locationRequest.v(4000);
        locationRequest.y(smallestDisplacement);
        locationRequest.x(LocationRequest.PRIORITY_HIGH_ACCURACY);
        settingsRequest = new n9.h_2.a_2()
                .a(locationRequest).b();
        settingsClient = n9.g_2.b(context);
    }

    /**
     * Assumes e is the status-carrying exception type; any other exception throws a
     * ClassCastException here.
     */
    private static void handleResolutionError(
            AppCompatActivity activity,
            final int requestCode,
            final ResolutionCancelListener cancelListener, final Exception e) {
        switch (((r8.b_2) e).b()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ((r8.i_2) e).c(activity, requestCode);
                } catch (IntentSender.SendIntentException sendEx) {
                    // Ignore the error.
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                if (cancelListener != null) {
                    cancelListener.onResolutionUnavailable();
                }
                break;
        }
    }

    private void createLocationCallback() {
        locationCallback = new n9.f_2() {
            @Override
            public void b(LocationResult locationResult) {
                super.b(locationResult);
                Location location = locationResult.d();
                if (location != null) {
                    // A listener must be set before updates start, or this throws a
                    // NullPointerException.
                    locationListener.onLocationChanged(location);
                }

            }
        };
    }


    public void addCompletionListener(u9.h_2 listener) {
        fusedClient.d()
                .j(listener);
    }

    public void startLocationUpdates() {
        requestLocationUpdates();
    }


    public void stopLocationUpdates() {
        removeLocationUpdates();
    }

    public static interface LocationChangeListener {
        void onLocationChanged(Location location);
    }

    public void setLocationListener(LocationChangeListener locationListener) {
        this.locationListener = locationListener;
    }

    public void checkLocationSettings(final AppCompatActivity activity, final int requestCode, u9.h_2 listener, final ResolutionCancelListener cancelListener) {

        u9.l_2 task = settingsClient
                .b(settingsRequest);
        task.e(activity, e -> handleResolutionError(activity, requestCode, cancelListener, e));
        task.h(activity, listener);

    }

    public void requestLocationUpdates() {
        // Callbacks arrive on the calling thread's looper, so this must be called from a thread
        // that has one.
        fusedClient.c(locationRequest,
                locationCallback, Looper.myLooper());
    }

    public void removeLocationUpdates() {
        fusedClient
                .e(locationCallback);
    }

    public static interface ResolutionCancelListener {
        void onResolutionUnavailable();
    }

}
