/*
 * Checks what the app does when the server rejects the stored token. The screen making the call
 * shows the session-expired alert, and confirming it clears the stored session and finishes that
 * screen. One test uses a made-up token on the divination history screen. The other makes a real
 * Facebook session stale by authenticating the same member a second time, then submits a password
 * change. confirmInvalidSession holds the shared check of the alert text and its OK click.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jallerel.divineapp.api.MemberInfo;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server calls the stored token invalid, and the logout dialog logs the member out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** The latest dialog must be the invalid-session alert; its OK is clicked. */
    private static void confirmInvalidSession() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    @Test
    public void unknownTokenOnDivineHistoryLogsOut() {
        HomeActivity home = AppHost.startToHome();
        // Storing a token is enough for the menu to show its eight signed-in rows, although the
        // server never issued this one.
        TDPreference.saveToken(home, "made-up-" + System.nanoTime());
        AppHost.later(600);
        home.memberAction(null);
        Intent toMenu = shadowOf(home).getNextStartedActivity();
        // The menu is built from the intent that home started and is kept as a controller so its
        // lifecycle can be driven.
        ActivityController<MemberFunctionActivity> menuScreen =
                Robolectric.buildActivity(MemberFunctionActivity.class, toMenu).setup();
        MemberFunctionActivity menu = menuScreen.get();
        ListView list = menu.getListView();
        assertEquals(8, list.getAdapter().getCount());

        // "Divination history" asks the server for the member's readings
        AppHost.later(600);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // The menu is stopped as it would be behind the history screen, so the later restart and
        // resume make it reload its list.
        menuScreen.pause().stop();
        DivineHistoryActivity history = AppHost.next(menu, DivineHistoryActivity.class);
        confirmInvalidSession();
        // Confirming the alert cleared the token and finished the history screen.
        assertFalse(TDPreference.hasToken(history));
        assertTrue(history.isFinishing());

        // back on the menu, it shows the logged-out entries
        menuScreen.restart().resume();
        // The same ListView now has the four logged-out rows.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void staleFacebookSessionOnChangePasswordLogsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String fbId = "stale-fb-" + System.nanoTime();
        String email = fbId + "@mail.example";
        // The first authentication yields a token and account id, which are stored below as the
        // session.
        MemberInfo first = TDApiHandler.facebookAuth(app, fbId, "Mia", email, 0, "", "");
        // stored as MemberActivity stores a Facebook login
        TDPreference.saveFacebookId(app, fbId);
        TDPreference.saveLoginId(app, email);
        TDPreference.saveToken(app, first.member.token);
        TDPreference.saveAccountId(app, first.member.accountId);
        // the same member logs in elsewhere: the server gives a new token, the stored one goes stale
        TDApiHandler.facebookAuth(app, fbId, "Mia", email, 0, "", "");

        ChangePWActivity change = Robolectric.buildActivity(ChangePWActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.member_new_password)).setText("new-secret");
        ((EditText) change.findViewById(R.id.member_again_password)).setText("new-secret");
        AppHost.later(600);
        // Here submitAction is given a real view rather than null.
        change.submitAction(change.findViewById(R.id.member_new_password));
        AppHost.settle();
        confirmInvalidSession();

        assertFalse(TDPreference.hasToken(app));
        // Logout also drops the stored Facebook id and leaves the account id empty.
        assertFalse(TDPreference.hasFacebookId(app));
        assertEquals("", TDPreference.getAccountId(app));
        assertTrue(change.isFinishing());
    }
}
