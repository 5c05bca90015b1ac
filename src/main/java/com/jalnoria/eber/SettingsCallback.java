/*
 * Decides where the splash screen goes once the admin settings call returns. A valid response is
 * applied through the activity's parser, and then the Play app update info is requested. Both the
 * success and the failure path of that request check for a needed update. They either show the
 * update dialog or move on to the main or next screen, depending on whether a session token is
 * stored. A failed call only logs, hides the progress dialog and shows the error message.
 */
package com.jalnoria.eber;

import android.text.TextUtils;

import com.jalnoria.eber.models.datamodels.AdminSettings;
import com.jalnoria.eber.models.responsemodels.SettingsDetailsResponse;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SettingsCallback implements Callback<SettingsDetailsResponse> {
    private final SplashScreenActivity splashActivity;

    SettingsCallback(SplashScreenActivity activity) {
        this.splashActivity = activity;
    }

    /**
     * Checks run in priority order. If Play reports an update that allows the immediate flow, the
     * dialog gets the info so the in-app flow can start. Otherwise the server's version code is
     * compared, and a dialog with null info sends the user to the store. With no update, an empty
     * session token leads to the main screen and a stored one to routeToNextScreen.
     */
    private void handleUpdateInfo(AdminSettings adminSettings, AppUpdateInfo info) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            splashActivity.showUpdateDialog(info,
                    adminSettings.isAndroidUserAppForceUpdate());
        } else if (splashActivity.isUpdateRequired(
                adminSettings.getAndroidUserAppVersionCode())) {
            splashActivity.showUpdateDialog(null,
                    adminSettings.isAndroidUserAppForceUpdate());
        } else if (TextUtils.isEmpty(splashActivity.preferenceHelper.getSessionToken())) {
            splashActivity.openMainScreen();
        } else {
            splashActivity.routeToNextScreen();
        }
    }

    /**
     * Same order as handleUpdateInfo without the Play check, so the server version still decides
     * when the update info lookup fails.
     */
    private void handleUpdateInfoError(AdminSettings adminSettings, Exception e) {
        LogUtils.logThrowable(SplashScreenActivity.class.getSimpleName(), e);
        if (splashActivity.isUpdateRequired(adminSettings.getAndroidUserAppVersionCode())) {
            splashActivity.showUpdateDialog(null,
                    adminSettings.isAndroidUserAppForceUpdate());
        } else if (TextUtils.isEmpty(splashActivity.preferenceHelper.getSessionToken())) {
            splashActivity.openMainScreen();
        } else {
            splashActivity.routeToNextScreen();
        }
    }

    @Override
    public void onFailure(Call<SettingsDetailsResponse> call, Throwable t) {
        LogUtils.logThrowable(BaseActivity.class.getSimpleName(), t);
        UiUtils.dismissProgressDialog();
        // Nothing is retried from here; the splash screen stays on the message dialog.
        UiUtils.showMessageDialog(splashActivity, 0, t.getMessage());
    }

    @Override
    public void onResponse(Call<SettingsDetailsResponse> call, Response<SettingsDetailsResponse> response) {
        // An invalid response ends the flow here with no navigation.
        if (splashActivity.parseContent.isResponseValid(response)) {
            // Settings are applied before the update check, so they are in place before any
            // navigation below.
            splashActivity.parseContent.applySettings(response.body());
            final AdminSettings adminSettings =
                    response.body().getAdminSettings();
            // adminSettings is captured by both listeners, which run later when the update info
            // task completes.
            splashActivity.appUpdateManager.getAppUpdateInfo()
                    .addOnSuccessListener(info -> handleUpdateInfo(adminSettings, info))
                    .addOnFailureListener(e -> handleUpdateInfoError(adminSettings, e));
        }
    }
}
