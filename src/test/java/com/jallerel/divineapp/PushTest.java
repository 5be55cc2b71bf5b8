/*
 * Feeds intents to TDMessagingService as the push service would, then checks three things: the
 * stored push-token state, the notifications posted, and the message dialog that the next screen
 * shows. deliver creates the service, hands it the intent and waits until the service stops
 * itself, so each check sees finished work. A token intent carries the extra "token". A message
 * intent carries "title" and "message", or notification-payload keys that take precedence over
 * them.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jallerel.divineapp.fcm.TDMessagingService;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Push tokens are registered with the server, messages become notifications and a dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() {
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Hands the intent to the messaging service as the push service would and waits for its work. */
    private void deliver(Intent intent) {
        // The intent must name the service class so buildService can create the service with it.
        intent.setClass(app, TDMessagingService.class);
        TDMessagingService service = Robolectric.buildService(TDMessagingService.class, intent).create().get();
        // The intent is passed to onStartCommand by hand with start id 1, since create alone does
        // not deliver it.
        service.onStartCommand(intent, 0, 1);
        // the service stops itself once its worker has handled the intent
        AppHost.settleUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    private List<Notification> notifications() {
        // All notifications posted through the app's NotificationManager, in posting order.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newTokenIsRegisteredAndMarkedSent() {
        String token = "push-token-" + System.nanoTime();
        deliver(new Intent().putExtra("token", token));
        assertEquals(token, TDPreference.getFCMToken(app));
        assertTrue(TDPreference.isFCMTokenSent(app));
    }

    @Test
    public void tokenStaysUnsentWhenRefusedAndDataFetchResendsIt() {
        // the server refuses an empty id: the flag stays unset, and there is nothing to resend
        deliver(new Intent().putExtra("token", ""));
        assertFalse(TDPreference.isFCMTokenSent(app));

        // a token stored but never accepted (as onNewToken leaves it when the upload fails)
        String token = "push-unsent-" + System.nanoTime();
        // The token is saved without being marked sent, as a failed upload leaves it.
        TDPreference.saveFCMToken(app, token);
        assertFalse(TDPreference.isFCMTokenSent(app));
        // Launching the app runs its data fetch, which sends the pending token and sets the sent
        // flag without changing the token.
        AppHost.launch();
        assertTrue(TDPreference.isFCMTokenSent(app));
        assertEquals(token, TDPreference.getFCMToken(app));
    }

    @Test
    public void messageBecomesNotificationAndIsShownOnceOnNextScreen() {
        HomeActivity home = AppHost.startToHome();

        deliver(new Intent().putExtra("title", "Divine").putExtra("message", "A new reading awaits you."));
        assertEquals(1, notifications().size());
        Notification note = notifications().get(0);
        assertEquals("Divine", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new reading awaits you.", note.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        // the next screen shows the message once
        AppHost.later(600);
        // The message is kept in preferences until the next screen starts. QuestionTypeActivity
        // shows it in a dialog, and confirming the dialog clears it.
        home.startAction(null);
        QuestionTypeActivity types = AppHost.next(home, QuestionTypeActivity.class);
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new reading awaits you.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(TDPreference.hasPushMessage(app));

        AppHost.later(600);
        types.memberAction(null);
        MemberFunctionActivity menu = AppHost.next(types, MemberFunctionActivity.class);
        // The menu opened next adds no dialog, since the latest dialog is still the one already
        // dismissed; the message is shown only once.
        assertSame(dialog, latestDialog());

        // a notification payload wins over the data keys, and a list screen shows it as well
        deliver(new Intent().putExtra("gcm.notification.title", "News")
                .putExtra("gcm.notification.body", "Fortune readings are here.")
                .putExtra("message", "data text"));
        // The second message adds a second notification, titled from the notification payload
        // rather than the data keys.
        assertEquals(2, notifications().size());
        note = notifications().get(1);
        assertEquals("News", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Fortune readings are here.", note.extras.getString(Notification.EXTRA_TEXT));

        AppHost.later(600);
        ListView list = menu.getListView();
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 of the logged-out menu opens News, a list screen, which also shows the pending
        // message and clears it.
        list.performItemClick(row, 0, 0);
        AppHost.next(menu, NewsActivity.class);
        assertEquals("Fortune readings are here.", shadowOf(latestDialog()).getMessage().toString());
        assertFalse(TDPreference.hasPushMessage(app));
    }
}
