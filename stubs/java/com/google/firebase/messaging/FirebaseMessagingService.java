// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no push service is reachable
// here, so whoever starts the service plays its part. An intent carrying a "token" extra goes to
// onNewToken; any other intent's extras go to onMessageReceived as a RemoteMessage. As with the
// real service, the work runs off the main thread (one worker, in arrival order), and the service
// stops itself after each intent.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    /** Extra holding a new registration token. */
    public static final String EXTRA_TOKEN = "token";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        worker.execute(() -> {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            } else {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Work already handed over still finishes.
        worker.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called on the worker thread. */
    public void onNewToken(String token) {
    }

    /** Called on the worker thread. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
