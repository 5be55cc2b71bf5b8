/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is stored in TDPreference
 * and then reported to the server, and the sent flag is set only when the reply has no error
 * result code. Each incoming message becomes one local notification, with its text taken from the
 * notification payload when present and otherwise from the data map. The body is also saved as the
 * pending push message before the notification is built. On API 26 and above the channel is
 * created right before each post, so no separate setup call is needed.
 */
package com.jallerel.divineapp.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welvenix.library.api.BaseApiData;
import com.welvenix.library.debug.LogUtils;
import com.welvenix.library.model.SystemApiLevel;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jallerel.divineapp.MainActivity;
import com.jallerel.divineapp.R;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.model.TDPreference;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

public class TDMessagingService extends FirebaseMessagingService {
    private static final String TAG = TDMessagingService.class.getSimpleName();

    // Used as both the notification channel id and the notification group
    private static final String NOTIFICATION_CHANNEL_ID = "YOUR_FCM_SENDER_ID";

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        LogUtils.logPrint(TAG, "onNewToken token received");
        // Saving first keeps the token even if the upload below fails; the sent flag then stays
        // unset, so a later check of TDPreference.isFCMTokenSent can send it again.
        TDPreference.saveFCMToken(this, token);
        sendFCMToken(token);
    }

    private void sendFCMToken(String fcmToken) {
        boolean sentToken = false;
        try {
            BaseApiData serverData = TDApiHandler.sendPushIDRegister(fcmToken);
            // Any reply without an error result code counts as sent; an IOException or
            // JSONException leaves sentToken false.
            sentToken = !serverData.isResultCodeError();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sentToken) {
            TDPreference.setFCMTokenSent(this);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        // A message with a notification payload uses its title and body; the data map is read only
        // when this is null.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            sendNotification(notification.getTitle(), notification.getBody());
        }
        else {
            // data-only message
            Map<String, String> data = remoteMessage.getData();
            // Map.get returns null for a missing "title" or "message" key, so both the
            // notification and the saved push message can get null text.
            sendNotification(data.get("title"), data.get("message"));
        }
    }

    /**
     * 推送通知 mode
     *
     * @param title 通知標題
     * @param body  通知內容
     */
    private void sendNotification(String title, String body) {
        // The next screen shows this text once as a dialog.
        TDPreference.savePushMessage(this, body);
        // 點選通知後開啟的頁面
        Intent intent = new Intent(this, MainActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; the task flags above make a tap
        // open MainActivity in a fresh task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // 設定通知聲音
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setGroup(NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        if (SystemApiLevel.isApiLevelGE26()) {
            // Creating a channel whose id already exists leaves the existing channel in place, so
            // this runs on every message without changing user settings.
            createNotificationChannel(NOTIFICATION_CHANNEL_ID);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Posting with an id that is already shown replaces that notification instead of adding a
        // second one.
        notificationManager.notify(TDPreference.getNotifyId(this), notificationBuilder.build());
    }

    private void createNotificationChannel(String channelId) {
        if (SystemApiLevel.isApiLevelGE26()) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // IMPORTANCE_DEFAULT plays a sound without a heads-up pop; the name shown in system
            // settings is the app name.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
