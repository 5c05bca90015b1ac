/*
 * Startup screen of the app. onCreate prepares Places, a fresh autocomplete session token and the
 * update manager, then clears posted notifications and asks for notification permission on Android
 * 13 and later. It also fetches the FCM token in parallel. Once the permission step resolves,
 * navigateNext checks connectivity and sends the admin settings request. That request's
 * SettingsCallback calls back into isUpdateRequired, showUpdateDialog, openMainScreen or
 * routeToNextScreen. settingsRequestCount makes the request go out at most once per instance,
 * whether the permission path or a connectivity change starts it.
 */
package com.jalnoria.eber;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.components.BigLabelDialog;
import com.jalnoria.eber.components.EnableDisableDialog;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.NetworkMonitor;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.jalnoria.eber.utils.ServerConfig;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashScreenActivity extends BaseActivity {
    private BigLabelDialog updateDialog;
    /**
     * Stays 0 until the settings request is sent, then 1 for the rest of this instance;
     * fetchAdminSettings checks it.
     */
    private int settingsRequestCount;
    /**
     * Package-private so SettingsCallback can ask it for update info; it is created in onCreate,
     * so it is null before then.
     */
    AppUpdateManager appUpdateManager;
    /**
     * Null when no rationale dialog is open; showPermissionRationale reads it to avoid stacking
     * dialogs.
     */
    private EnableDisableDialog permissionDialog;

    /**
     * Registered during field initialization because result launchers must be registered before
     * the activity is started; the boolean result goes to onPermissionResult.
     */
    private final ActivityResultLauncher<String> notificationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onPermissionResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Required to initialize google places api
        if (preferenceHelper.getGoogleApiKey() != null) {
            Places.initialize(this, preferenceHelper.getGoogleApiKey());
        }
        final CurrentTrip currentTrip = CurrentTrip.getInstance();
        // Each launch stores a new Places autocomplete session token on the shared CurrentTrip.
        currentTrip.setAutocompleteSessionToken(AutocompleteSessionToken.newInstance());
        appUpdateManager = AppUpdateManagerFactory.create(SplashScreenActivity.this);
        setContentView(R.layout.activity_splash_screen);
        ServerConfig.initialize(this);
        // The permission step leads to navigateNext, either directly or through the launcher
        // result, so settings are not fetched until it resolves.
        requestNotificationPermission();
        cancelNotifications();

        // Runs alongside the permission flow; onFcmTokenReceived stores the token and may upload
        // it.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(this::onFcmTokenReceived);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNavigationClick() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on each resume so that connectivity changes reach onConnectivityChanged on
        // this screen.
        setRequestListener(this);
        setConnectivityListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void navigateNext() {
        // When offline only the dialog is shown; onConnectivityChanged starts the fetch once the
        // connection returns.
        if (!NetworkMonitor.getInstance().isConnected()) {
            showNoInternetDialog();
        } else {
            dismissNoInternetDialog();
            fetchAdminSettings();
        }
    }

    /**
     * Compares the hard-coded installed version with the server's dotted code part by part from
     * the left. With 3.8.4 installed, server 3.9.0 matches on 3 and then has 9 > 8, so the result
     * is true. Server 3.7.9 has 7 below 8; the parts differ, so the loop breaks and returns false.
     * Server 3.8.4 runs through all parts and returns false. A server code with a different part
     * count, such as 3.8, returns true without comparing. A part that is not a number throws
     * NumberFormatException.
     */
    final boolean isUpdateRequired(String newAndroidUserAppVersionCode) {
        String[] appVers = "3.8.4".split("\\.");
        String[] servVers = newAndroidUserAppVersionCode.split("\\.");
        if (appVers.length == servVers.length) {
            for (int i = 0; i < appVers.length; i++) {
                if (Double.parseDouble(servVers[i]) > Double.parseDouble(appVers[i])) {
                    return true;
                } else if (!Integer.valueOf(servVers[i]).equals(Integer.valueOf(appVers[i]))) {
                    break;
                }
            }
            return false;
        }
        return true;
    }

    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted.
        notificationManager.cancelAll();
    }

    private void dismissPermissionDialog() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            // Cleared so that showPermissionRationale builds a new dialog next time.
            permissionDialog = null;
        }
    }

    private void fetchAdminSettings() {
        // Both navigateNext and onConnectivityChanged call this; the count check keeps a second
        // call from sending a duplicate request.
        if (settingsRequestCount == 0) {
            settingsRequestCount++;
            JSONObject jsonObject = new JSONObject();
            try {
                // user_id is set only when a session token is stored. Otherwise the value is null,
                // and JSONObject.put with null removes the key, so it is left out of the body; the
                // same holds for a null token.
                String userId = !TextUtils.isEmpty(super.preferenceHelper.getSessionToken()) ?
                        super.preferenceHelper.getUserId() : null;
                jsonObject.put("user_id", userId);
                jsonObject.put("token", super.preferenceHelper.getSessionToken());
                jsonObject.put("app_version", getAppVersionName());
                jsonObject.put("device_type", "android");
                Call<SettingsDetailsResponse> responseCall = ApiHelper.getRetrofit().create(ApiService.class)
                        .getAppSettings(ApiHelper.toJsonBody(jsonObject));
                // The callback decides the next screen; this method returns right away.
                responseCall.enqueue(new SettingsCallback(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A denial with a rationale available shows the explaining dialog. A denial where the system
     * will not show the prompt again still continues, so the app starts without notifications.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            navigateNext();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.POST_NOTIFICATIONS)) {
            showPermissionRationale();
        } else {
            navigateNext();
        }
    }

    /**
     * The device token is saved on every successful fetch. It is sent to the server only when the
     * stored session token is non-null.
     */
    private void onFcmTokenReceived(Task<String> task) {
        if (task.isSuccessful()) {
            PreferenceHelper.getInstance(this).putDeviceToken(task.getResult());
            if (PreferenceHelper.getInstance(this).getSessionToken() != null)
                sendDeviceToken(task.getResult());
        }
    }

    /**
     * A non-null appUpdateInfo means Play allowed an immediate in-app update; null means the store
     * page is opened instead. isForceUpdate turns the cancel button into exit and makes cancelling
     * close all activities of the task.
     */
    final void showUpdateDialog(final AppUpdateInfo appUpdateInfo, boolean isForceUpdate) {
        final String cancelText;
        if (isForceUpdate) {
            cancelText = getResources().getString(R.string.text_exit_caps);
        } else {
            cancelText = getResources().getString(R.string.text_not_now);
        }

        updateDialog = new BigLabelDialog(SplashScreenActivity.this,
                getResources().getString(R.string.text_update_app),
                getResources().getString(R.string.meg_update_app),
                getResources().getString(R.string.text_update), cancelText) {
            @Override
            public void onYesClicked() {
                if (appUpdateInfo != null) {
                    try {
                        // 9: request code checked in onActivityResult
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashScreenActivity.this,
                                9);
                    } catch (IntentSender.SendIntentException e) {
                        LogUtils.logError(SplashScreenActivity.class.getSimpleName(), e);
                    }
                    // Dismissed whether or not the flow started; onActivityResult handles the
                    // outcome.
                    dismiss();
                } else {
                    try {
                        // Tries the Play Store app first and falls back to the web listing when no
                        // app handles the market link. The dialog then closes and all activities
                        // of the task finish.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                    dismiss();
                    finishAffinity();
                }
            }

            @Override
            public void onNoClicked() {
                dismiss();
                if (isForceUpdate) {
                    finishAffinity();
                } else {
                    // When the update is not forced, startup continues as it would with no update.
                    if (!TextUtils.isEmpty(preferenceHelper.getSessionToken())) {
                        routeToNextScreen();
                    } else {
                        openMainScreen();
                    }
                }
            }
        };
        // Skips showing the dialog when the activity is already finishing, since the callback can
        // arrive after the user has left.
        if (!isFinishing()) {
            updateDialog.show();
        }
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU); older
        // versions go straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                navigateNext();
            } else {
                notificationPermissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            navigateNext();
        }
    }

    private void showPermissionRationale() {
        // Returns early when the rationale dialog is already showing, so repeated denials do not
        // stack dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = new EnableDisableDialog(SplashScreenActivity.this,
                getResources().getString(R.string.msg_reason_for_notification_permission),
                getString(R.string.text_i_am_sure),
                getString(R.string.text_re_try)) {
            @Override
            public void onDisableClicked() {
                // Continues startup without the permission.
                dismissPermissionDialog();
                navigateNext();
            }

            @Override
            public void onEnableClicked() {
                // Asks again; the answer returns to onPermissionResult.
                dismissPermissionDialog();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            }
        };
        permissionDialog.show();
    }

    /**
     * Uploads the FCM device token with the session credentials. A success reply shows the server
     * message and a refused reply shows its error code; a network failure is only logged.
     */
    private void sendDeviceToken(String deviceToken) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", PreferenceHelper.getInstance(SplashScreenActivity.this).getSessionToken());
            jsonParams.put("user_id", PreferenceHelper.getInstance(SplashScreenActivity.this).getUserId());
            jsonParams.put("device_token", deviceToken);
            Call<IsSuccessResponse> responseCall = ApiHelper.getRetrofit().create(ApiService.class)
                    .updateDeviceToken(ApiHelper.toJsonBody(jsonParams));
            responseCall.enqueue(new Callback<IsSuccessResponse>() {

                @Override
                public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                    LogUtils.logThrowable(FcmMessagingService.class.getSimpleName(), t);
                }

                @Override
                public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            UiUtils.showMessageCode(
                                    response.body().getMessage(), SplashScreenActivity.this);
                        } else {
                            UiUtils.showErrorCode(
                                    response.body().getErrorCode(), SplashScreenActivity.this);
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // On reconnect the settings fetch runs; after the first request the count check makes this
        // call do nothing.
        if (isConnected) {
            dismissNoInternetDialog();
            fetchAdminSettings();
        } else {
            showNoInternetDialog();
        }
    }

    @Override
    public void onRequestApproved() {
    }

    @Override
    public void onRequestDeclined() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed immediate update closes every activity of the task; other request
        // codes are ignored.
        if (requestCode == 9 && resultCode != RESULT_OK) {
            finishAffinity();
        }
    }

}
