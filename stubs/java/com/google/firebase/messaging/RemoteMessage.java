// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message made from an intent's
// extras. The extras "gcm.notification.title" and "gcm.notification.body" make the notification
// part (present when either is there); every other extra is data, as a string.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    public static final String EXTRA_NOTIFICATION_TITLE = "gcm.notification.title";
    public static final String EXTRA_NOTIFICATION_BODY = "gcm.notification.body";

    public static class Notification {
        private final String title;
        private final String body;

        private Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    private final Notification notification;
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle extras) {
        String title = extras.getString(EXTRA_NOTIFICATION_TITLE);
        String body = extras.getString(EXTRA_NOTIFICATION_BODY);
        notification = title != null || body != null ? new Notification(title, body) : null;
        for (String key : extras.keySet()) {
            if (!key.equals(EXTRA_NOTIFICATION_TITLE) && !key.equals(EXTRA_NOTIFICATION_BODY)) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    /** null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }
}
