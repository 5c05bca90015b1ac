/*
 * Receives Firebase pushes, turns each push's id into a notification and a broadcast, and keeps
 * the server's copy of the device token current. Pushes arrive through handleIntent, which takes
 * every intent carrying an id extra, or through onMessageReceived. Both entry points store the
 * push data in messageData, fetch the LocalBroadcastManager and, for id 244, the notification
 * body, before calling handlePushType, which relies on that setup. handlePushType takes the
 * notification text from getLocalizedMessage and then sends an in-process broadcast, sends a
 * system broadcast, or clears the session and restarts at MainActivity. onNewToken saves each new
 * token and sends it to the server when a session token exists.
 */
package com.jalnoria.eber;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Build;

import androidx.core.content.res.ResourcesCompat;

import com.cabe.rider.R;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.PreferenceHelper;
import com.jalnoria.eber.utils.UiUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FcmMessagingService extends FirebaseMessagingService {
    /**
     * Holds the data of the last push, set by handleIntent or onMessageReceived before the push is
     * handled; the extraParam lookups read it.
     */
    private Map<String, String> messageData;
    /**
     * Assigned at the start of both push entry points, because sendLocalBroadcast and
     * sendCorporateRequestBroadcast dereference it inside handlePushType.
     */
    private LocalBroadcastManager messageBroadcaster;
    /**
     * Body shown for push 244 instead of a localized string. It is set just before that push is
     * handled and kept until the next 244 push.
     */
    private String pendingBody = "";

    /**
     * Uses a system-wide broadcast, not LocalBroadcastManager, so receivers registered through the
     * context get it.
     */
    private void sendExtraBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("extraParam",
                messageData.get("extraParam"));
        sendBroadcast(intent);
    }

    /**
     * Builds a notification whose tap opens SplashScreenActivity on a cleared task. Because every
     * push is posted with the same notify id, each new notification replaces the previous one
     * rather than adding another.
     */
    private void showNotification(String message) {
        Intent notificationIntent;
        PendingIntent contentIntent;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
        notificationIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        stackBuilder.addParentStack(SplashScreenActivity.class);
        stackBuilder.addNextIntent(notificationIntent);
        int piFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is passed
        // there. Older versions receive FLAG_UPDATE_CURRENT.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            piFlag = PendingIntent.FLAG_MUTABLE;
        }else{
            piFlag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        contentIntent = stackBuilder.getPendingIntent(0, piFlag);

        Notification.Builder builder = new Notification.Builder(FcmMessagingService.this)
                .setColor(ResourcesCompat.getColor(getResources(), R.color.color_app_theme_dark, null))
                .setContentTitle(getResources().getString(R.string.app_name)).setContentText(message)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(contentIntent).setPriority(Notification.PRIORITY_DEFAULT)
                .setVisibility(Notification.VISIBILITY_PUBLIC).setCategory(Notification.CATEGORY_MESSAGE);

        // On Android 8 and later the notification is posted to this fixed channel id, and its
        // sound follows that channel's settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String NOTIFICATION_CHANNEL_ID = "eberuser2019";
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        // The stored sound preference is applied only below Android 8, where setDefaults still
        // controls sound and lights.
        if (PreferenceHelper.getInstance(this).isPushNotificationSoundOn() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }

        Notification notification = builder.build();
        notificationManager.notify(2688, notification);
    }

    /**
     * Each id is handled by one of three routes. sendLocalBroadcast goes through LocalBroadcastManager,
     * sendBroadcastAction goes through the system, and openMainActivity logs the user out.
     */
    private void handlePushType(String id) {
        // Switches on the raw id string. An id not listed falls to default, which marks a push as
        // received and shows the localized text, or the id itself when no string resource exists.
        switch (id) {
            case "200":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.PROVIDER_STARTED");
                break;

            case "203":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.ACCEPTED");
                break;

            case "204":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.PROVIDER_ARRIVED");
                break;

            case "206":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.TRIP_START");
                break;

            case "209":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.TRIP_END");
                break;

            // This case broadcasts before it notifies, the reverse of the order used by the other
            // cases.
            case "213":
                sendLocalBroadcast("eber.client.NO_PROVIDER_FOUND");
                showNotification(getLocalizedMessage(id));
                break;

            case "214":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.TRIP_CANCEL_BY_PROVIDER");
                break;

            case "215":
                showNotification(getLocalizedMessage(id));
                sendBroadcastAction("eber.client.CLIENT_APPROVED");
                break;

            case "216":
                showNotification(getLocalizedMessage(id));
                sendBroadcastAction("eber.client.CLIENT_DECLINE");
                break;

            case "217":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.PROVIDER_CREATE_INITIAL_TRIP");
                break;

            case "218":
                showNotification(getLocalizedMessage(id));
                sendLocalBroadcast("eber.client.ACTION_TRIP_CANCEL_BY_ADMIN");
                break;

            case "220":
                showNotification(getLocalizedMessage(id));
                openMainActivity();
                break;

            case "221":
                showNotification(getLocalizedMessage(id));
                sendBroadcastAction("eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_ADMIN");
                break;

            case "222":
                showNotification(getLocalizedMessage(id));
                sendBroadcastAction("eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_NO_PROVIDER_FOUND");
                break;

            case "223":
                showNotification(getLocalizedMessage(id));
                sendBroadcastAction("eber.client.ACTION_SCHEDULE_TRIP_CANCEL_BY_DISPATCHER");
                break;

            // Carries extraParam like sendExtraBroadcast, but through the in-process broadcaster.
            case "231":
                showNotification(getLocalizedMessage(id));
                sendCorporateRequestBroadcast();
                break;

            // These two ids only show a notification and send no broadcast.
            case "236":
            case "237":
                showNotification(getLocalizedMessage(id));
                break;

            case "238":
                showNotification(getLocalizedMessage(id));
                sendBroadcastAction("eber.client.REMOVE_SPLIT_PAYMENT_REQUEST");
                break;

            case "239":
                showNotification(getLocalizedMessage(id));
                sendExtraBroadcast("eber.client.SPLIT_PAYMENT_REQUEST");
                break;

            // Sends a broadcast only, and shows no notification for this id.
            case "240":
                sendLocalBroadcast("eber.client.WAITING_FOR_TIP");
                break;

            case "243":
                showNotification(getLocalizedMessage(id));
                sendExtraBroadcast("eber.client.ACTION_SPLIT_PAYMENT_PAY_REQUEST");
                break;

            // Shows the body stored by the entry point instead of a localized string.
            case "244":
                showNotification(pendingBody);
                break;

            default:
                PreferenceHelper.getInstance(this).putIsPushReceived(true);
                showNotification(getLocalizedMessage(id));
                break;
        }

    }

    /**
     * Sends the new device token with the stored session token and user id. A valid response shows
     * the server's message or error code, and a transport failure is only logged.
     */
    private void registerDeviceToken(String mDeviceToken) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", PreferenceHelper.getInstance(this).getSessionToken());
            jsonObject.put("user_id", PreferenceHelper.getInstance(this).getUserId());
            jsonObject.put("device_token", mDeviceToken);
            ApiService apiService = ApiHelper.getClient().create(ApiService.class);
           apiService.updateDeviceToken(ApiHelper.makeRequestBody(jsonObject))
                    .enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call,
                                Response<IsSuccessResponse> response) {
                            if (ParseContent.getInstance().isResponseValid(response)) {
                                if (response.body().isSuccess()) {
                                    UiUtils.showMessageCode(response.body().getMessage(),
                                            FcmMessagingService.this);
                                } else {
                                    UiUtils.showErrorCode(response.body().getErrorCode(),
                                            FcmMessagingService.this);

                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            LogUtils.logThrowable(FcmMessagingService.class.getSimpleName(), t);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up a string named PUSH_MESSAGE_ followed by the id, in the language stored in
     * preferences rather than the device language. For example, id 203 looks up PUSH_MESSAGE_203.
     * If no string has that name, getIdentifier returns 0, getString throws NotFoundException, and
     * the id itself becomes the text.
     */
    private String getLocalizedMessage(String id) {
        String message = id;
        String key = "PUSH_MESSAGE_".concat(id);
        try {
            Configuration configuration =
                    new Configuration(getApplicationContext().getResources().getConfiguration());
            // The configuration is copied before the locale is set, so the application's own
            // resources keep their locale.
            configuration.setLocale(new Locale(PreferenceHelper.getInstance(this).getLanguageCode()));
            Context localeSpecificContext =
                    getApplicationContext().createConfigurationContext(configuration);
            Resources resources = localeSpecificContext.getResources();
            // The identifier is resolved through the default resources and the string is read from
            // the locale-specific ones, which share the same identifiers.
            message = resources.getString(
                    getResources().getIdentifier(key, "string", getPackageName()));
        } catch (Resources.NotFoundException nfe) {
        }
        return message;
    }

    /**
     * Stays in-process, so only receivers registered with LocalBroadcastManager in this app get
     * it, and it carries no extras.
     */
    private void sendLocalBroadcast(String actionTitle) {
        Intent i = new Intent(actionTitle);
        messageBroadcaster.sendBroadcast(i);
    }

    private void sendCorporateRequestBroadcast() {
        Intent i = new Intent("eber.client.ACTION_NEW_CORPORATE_REQUEST");
        i.putExtra("extraParam",
                messageData.get("extraParam"));
        messageBroadcaster.sendBroadcast(i);

    }

    /**
     * A system broadcast with no extras, delivered to receivers registered through a context.
     */
    private void sendBroadcastAction(String actionTitle) {
        Intent intent = new Intent(actionTitle);
        sendBroadcast(intent);
    }

    /**
     * Runs for every intent, including those the platform would normally handle itself. A push
     * with an "id" extra is handled here, and all its other keys are skipped; any other intent,
     * such as a token refresh, goes to the base dispatch.
     */
    @Override
    public void handleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("id")) {
            BaseBundle mBundle = intent.getExtras();
            JSONObject object = new JSONObject();
            // Walks every extra but acts only on the id key, so each intent is handled at most
            // once.
            for (String key : mBundle.keySet()) {
                try {
                    if (key.equals("id")) {
                        String mPushType = mBundle.getString(key);
                        object.put(key, mPushType);
                        if (mPushType != null && !mPushType.isEmpty()) {
                            // Set before handlePushType, whose local broadcasts need it.
                            messageBroadcaster = LocalBroadcastManager.getInstance(this);
                            // Wraps the extras in a RemoteMessage to get the same data map that
                            // onMessageReceived stores.
                            messageData = new RemoteMessage(intent.getExtras()).getData();
                            if (mPushType.equals("244")) {
                                String body = mBundle.getString("gcm.notification.body");
                                // A 244 push without a notification body shows an empty one.
                                pendingBody = body != null ? body : "";
                            }
                            handlePushType(mPushType);
                        }
                    }
                } catch (JSONException e) {
                }
            }

        } else if (intent != null) {
            // Intents with no extras, or whose extras lack an id, go to the base handler.
            super.handleIntent(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Follows the same order as handleIntent: broadcaster and messageData first, then the
        // optional 244 body, then dispatch.
        messageBroadcaster = LocalBroadcastManager.getInstance(this);
        LogUtils.logInfo("FcmMessagingService",
                "From:" + remoteMessage.getFrom());
        LogUtils.logInfo("FcmMessagingService",
                "Data:" + remoteMessage.getData());
        messageData = remoteMessage.getData();
        String mPushType = remoteMessage.getData().get("id");
        // A message with no id or an empty id is logged but not handled.
        if (mPushType != null && !mPushType.isEmpty()) {
            if (mPushType.equals("244")) {
                // getNotification() is null for data-only messages, which show an empty body.
                pendingBody = remoteMessage.getNotification() != null
                        ? remoteMessage.getNotification().getBody() : "";
            }
            handlePushType(mPushType);
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is saved even when no session exists, and sent to the server only when a
        // session token is stored.
        super.onNewToken(token);
        PreferenceHelper.getInstance(FcmMessagingService.this).putDeviceToken(token);
        if (PreferenceHelper.getInstance(FcmMessagingService.this).getSessionToken() != null) {
            registerDeviceToken(token);
        }
    }

    /**
     * Clears stored session data, then starts MainActivity. FLAG_ACTIVITY_NEW_TASK is required
     * because a Service has no task of its own, and CLEAR_TASK drops any screens already open.
     */
    public void openMainActivity() {
        PreferenceHelper.getInstance(FcmMessagingService.this).clearSessionData();
        Intent intent = new Intent(FcmMessagingService.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
