/*
 * Gson target for getNotificationList: a list of notifications, each a nested Notification with
 * its text and creation time as two strings. The list and both strings stay null when their keys
 * are absent.
 */
package com.jalnoria.eber.models.responsemodels;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NotificationResponse extends IsSuccessResponse {
    @SerializedName("notifications")
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }

    /**
     * One notification of the list: its text and when it was sent (ISO UTC).
     */
    public static class Notification {
        @SerializedName("message")
        private String message;
        /**
         * Kept as raw text; nothing here parses it into a time value.
         */
        @SerializedName("created_at")
        private String createdAt;

        public String getMessage() {
            return message;
        }

        public String getCreatedAt() {
            return createdAt;
        }
    }
}
