/*
 * Wraps the fused location provider: the constructor builds one high-accuracy request and one
 * callback. checkLocationSettings asks the system whether that request can be met and starts the
 * fix dialog if not. startLocationUpdates and stopLocationUpdates register and remove that same
 * callback. Each fix goes to the single LocationChangeListener, which must be set before updates
 * start because the callback calls it without a null check.
 */
package com.jalnoria.eber.utils;

import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocationHelper {
    /**
     * Minimum movement in metres before a new fix is delivered.
     */
    public static final Float smallestDisplacement = 5.0f;

    private final Context context;
    /**
     * Public, so callers can read or adjust the request; settingsRequest is built from it once, so
     * checkLocationSettings does not see later changes.
     */
    public LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;

    private final FusedLocationProviderClient fusedClient;
    private SettingsClient settingsClient;
    private LocationCallback locationCallback;
    private LocationChangeListener locationListener;

    public LocationHelper(Context context) {
        this.context = context;
        fusedClient = LocationServices.getFusedLocationProviderClient(context);
        createLocationRequest();
        createLocationCallback();
    }

    private void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Fixes arrive about every 5 s, never faster than every 4 s, and only after 5 m of
        // movement.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(4000);
        locationRequest.setSmallestDisplacement(smallestDisplacement);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest).build();
        settingsClient = LocationServices.getSettingsClient(context);
    }

    private static void handleResolutionError(
            AppCompatActivity activity,
            final int requestCode,
            final ResolutionCancelListener cancelListener, final Exception e) {
        // Assumes the failure is an ApiException; status codes other than the two below are
        // ignored.
        switch (((ApiException) e).getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    ((ResolvableApiException) e).startResolutionForResult(activity, requestCode);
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
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest fix of a batch is passed on.
                Location location = locationResult.getLastLocation();
                if (location != null) {
                    locationListener.onLocationChanged(location);
                }

            }
        };
    }


    /**
     * The listener receives the last known Location, which is null when the provider has none.
     */
    public void getLastLocation(OnSuccessListener listener) {
        fusedClient.getLastLocation()
                .addOnSuccessListener(listener);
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

    public void checkLocationSettings(final AppCompatActivity activity, final int requestCode, OnSuccessListener listener, final ResolutionCancelListener cancelListener) {

        Task<LocationSettingsResponse> task = settingsClient
                .checkLocationSettings(settingsRequest);
        // Both listeners are tied to the activity, so they are dropped when it stops.
        task.addOnFailureListener(activity, e -> handleResolutionError(activity, requestCode, cancelListener, e));
        task.addOnSuccessListener(activity, listener);

    }

    public void requestLocationUpdates() {
        // Callbacks arrive on the calling thread's Looper, so this must be called from a thread
        // that has one, usually the main thread.
        fusedClient.requestLocationUpdates(locationRequest,
                locationCallback, Looper.myLooper());
    }

    public void removeLocationUpdates() {
        // Removal uses the same callback instance that was registered, which is what makes stop
        // undo start.
        fusedClient
                .removeLocationUpdates(locationCallback);
    }

    public static interface ResolutionCancelListener {
        void onResolutionUnavailable();
    }

}
