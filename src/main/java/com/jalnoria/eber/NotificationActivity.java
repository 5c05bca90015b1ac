/*
 * Shows the signed-in user's notifications. onCreate clears the unread-notification flag, creates
 * a token and calls fetchNotifications. fetchNotifications posts the user id, device type and user
 * type to the notification-list endpoint asynchronously. A successful, non-empty reply refills the
 * shared list and attaches a new adapter; an empty reply hides the list and shows the no-items
 * text instead. Network failures and server error codes are shown as dialogs or messages.
 */
package com.jalnoria.eber;

import app.adapters.NotificationAdapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booking.TripFragment;

import com.cabe.rider.R;
import com.jalnoria.eber.components.MyTitleFontTextView;
import com.jalnoria.eber.models.responsemodels.NotificationResponse;
import com.jalnoria.eber.parse.ApiHelper;
import com.jalnoria.eber.parse.ApiService;
import com.jalnoria.eber.parse.ParseContent;
import com.jalnoria.eber.utils.JwtTokenUtil;
import com.jalnoria.eber.utils.LogUtils;
import com.jalnoria.eber.utils.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends BaseActivity {

    /**
     * Raw list shared with the adapter; it is cleared before each refill so a repeated load does
     * not duplicate entries.
     */
    private ArrayList notifications = new ArrayList();
    private RecyclerView notificationList;
    private MyTitleFontTextView noItemText;
    private NotificationAdapter notificationAdapter;
    private void fetchNotifications(final String token){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user_id",preferenceHelper.getUserId());
            jsonObject.put("device_type", "android");
            jsonObject.put("user_type",1);
            // The progress dialog is shown only after the JSON is built, so a JSONException path
            // never leaves it open.
            UiUtils.showProgressDialog(this);
            final Call<NotificationResponse> responseCall = ApiHelper.getRetrofit().create(ApiService.class).getNotificationList(token, ApiHelper.toJsonBody(jsonObject));
            responseCall.enqueue(new Callback<NotificationResponse>() {
                @Override
                public void onFailure(Call<NotificationResponse> call, Throwable t) {
                    LogUtils.logThrowable(TripFragment.class.getSimpleName(), t);
                    UiUtils.dismissProgressDialog();
                    UiUtils.showMessageDialog(NotificationActivity.this, 0, t.getMessage());
                }

                @Override
                public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                    UiUtils.dismissProgressDialog();
                    if (ParseContent.getInstance().isResponseValid(response)) {
                        if (response.body().isSuccess()) {
                            // Every non-empty reply builds a new adapter and layout manager rather
                            // than notifying the existing adapter.
                            if (!response.body().getNotifications().isEmpty()) {
                                notifications.clear();
                                notifications.addAll(response.body().getNotifications());
                                // The adapter receives this activity's own list instance, not a
                                // copy.
                                notificationAdapter = new NotificationAdapter(NotificationActivity.this, notifications);
                                notificationList.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
                                notificationList.setAdapter(notificationAdapter);
                            } else {
                                // An empty list hides the RecyclerView and shows the no-items text
                                // view in its place.
                                notificationList.setVisibility(View.GONE);
                                noItemText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            UiUtils.showErrorCode(response.body().getErrorCode(), NotificationActivity.this);
                        }
                    }

                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Connectivity changes are ignored on this screen.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {

    }



    @Override
    public void onRequestApproved() {

    }

    @Override
    public void onRequestDeclined() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initToolbar();
        setToolbarTitle(getResources().getString(R.string.text_notification));
        notificationList=findViewById(R.id.rcvOrderNotification);
        noItemText = findViewById(R.id.tvNoItemHistory);
        // The unread flag is cleared as soon as the screen opens, before the fetch finishes and
        // even if the fetch fails.
        preferenceHelper.setHasUnreadNotification(false);
        try {
            // Any exception from createToken is wrapped unchecked and thrown out of onCreate, so
            // no request is made.
            String token = JwtTokenUtil.createToken();
            fetchNotifications(token);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onNavigationClick() {
        onBackPressed();
    }

}
