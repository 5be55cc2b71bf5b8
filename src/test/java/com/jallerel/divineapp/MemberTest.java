/*
 * Exercises the member screen's register and log-in forms, the forgot-password request and the
 * Facebook login round trip. Each test checks what ends up stored through TDPreference and whether
 * the screen finishes with RESULT_OK. setUp builds one fresh screen after AppHost.start(), and
 * every test works on that instance. The helpers type, register and startFacebookLogin fill fields
 * or start a login the way the screen's click handlers expect. Each action is preceded by
 * AppHost.later(600) and, where it sends a request, followed by AppHost.settle(). Some tests first
 * create an account straight through TDApiHandler.userRegister.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Register, log in, forgot password and Facebook login; their field checks and error paths. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * The member screen under test, rebuilt for every test so that layout switches and finish
     * state never carry over.
     */
    private MemberActivity screen;

    @Before
    public void setUp() {
        AppHost.start();
        screen = Robolectric.buildActivity(MemberActivity.class).setup().get();
    }

    @Test
    public void registerStoresTokenFetchesPointsAndFinishes() {
        String id = uniqueId("member");
        screen.switchToRegisterLayoutAction(null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.member_register_layout).getVisibility());
        // The account and the password are each typed twice and identically, so every match check
        // passes and the registration is sent.
        register(id, id, "secret", "secret");

        assertTrue(TDPreference.hasToken(screen));
        assertEquals(id, TDPreference.getLoginId(screen));
        // After registering, the point balance is fetched and stored as the string "0" for a new
        // member.
        assertEquals("0", TDPreference.getUserPoint(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void logInStoresTokenAndForgotPasswordShowsResetNotice() throws Exception {
        String id = uniqueId("member");
        // The account is created directly through the API, so only the log-in path is exercised on
        // screen.
        TDApiHandler.userRegister(screen, id, "secret");

        type(R.id.member_login_account, id);
        AppHost.later(600);
        // Forgot password uses the login account field, so that field is filled before the call;
        // no password is needed yet.
        screen.forgotPWAction(null);
        AppHost.settle();
        assertEquals(screen.getString(R.string.reset_password_success), AppHost.latestMessage());

        type(R.id.member_login_password, "secret");
        AppHost.later(600);
        screen.loginAction(null);
        AppHost.settle();
        assertTrue(TDPreference.hasToken(screen));
        assertEquals("0", TDPreference.getUserPoint(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registerFieldChecksShowAlertsAndSendNothing() {
        String id = uniqueId("member");
        screen.switchToRegisterLayoutAction(null);
        // Each call leaves exactly one field wrong and expects that field's alert. The cases are
        // an empty account, an empty password, an empty repeated account and an empty repeated
        // password, then accounts that differ, then passwords that differ only by letter case.
        register("", id, "secret", "secret");
        assertEquals(screen.getString(R.string.member_account_empty), AppHost.latestMessage());
        register(id, id, "", "secret");
        assertEquals(screen.getString(R.string.member_password_empty), AppHost.latestMessage());
        register(id, "", "secret", "secret");
        assertEquals(screen.getString(R.string.member_account_again_empty), AppHost.latestMessage());
        register(id, id, "secret", "");
        assertEquals(screen.getString(R.string.member_password_again_empty), AppHost.latestMessage());
        register(id, id + "x", "secret", "secret");
        assertEquals(screen.getString(R.string.member_account_nomatch), AppHost.latestMessage());
        register(id, id, "secret", "Secret");
        assertEquals(screen.getString(R.string.member_password_nomatch), AppHost.latestMessage());

        // None of the failed checks stored a token or closed the screen.
        assertFalse(TDPreference.hasToken(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void wrongPasswordAndTakenIdShowTheServersMessage() throws Exception {
        String id = uniqueId("member");
        TDApiHandler.userRegister(screen, id, "secret");

        type(R.id.member_login_account, id);
        type(R.id.member_login_password, "wrong");
        AppHost.later(600);
        screen.loginAction(null);
        AppHost.settle();
        // The alert shows the server's own error text rather than a local string.
        assertEquals("Wrong account or password.", AppHost.latestMessage());

        screen.switchToRegisterLayoutAction(null);
        register(id, id, "other", "other");
        // Registering an id that already exists shows the server's message, which contains that
        // id.
        assertEquals("The account " + id + " is already taken.", AppHost.latestMessage());
        assertFalse(TDPreference.hasToken(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unreachableServerIsToldAsAConnectionFailure() throws Exception {
        type(R.id.member_login_account, uniqueId("member"));
        type(R.id.member_login_password, "secret");
        AppHost.later(600);
        // The block runs with the server unreachable, and the login must then show the local
        // connection_failure string.
        AppHost.unreachable(uri -> { }, () -> {
            screen.loginAction(null);
            AppHost.settle();
        });
        assertEquals(screen.getString(R.string.connection_failure), AppHost.latestMessage());
        assertFalse(TDPreference.hasToken(screen));
    }

    @Test
    public void facebookLoginAuthsOnServerAndStoresToken() {
        String fbId = "fb" + System.nanoTime();
        // The login intent is answered as that activity's result, carrying an access token and the
        // Facebook user id.
        Intent login = startFacebookLogin();
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "fb-token").putExtra("user_id", fbId));
        AppHost.settle();

        assertTrue(TDPreference.hasToken(screen));
        // The Facebook id is stored alongside the token, and the points are fetched as for a
        // normal login.
        assertEquals(fbId, TDPreference.getFacebookId(screen));
        assertEquals("0", TDPreference.getUserPoint(screen));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookCancelStoresNothingAndFailureShowsAlert() {
        shadowOf(screen).receiveResult(startFacebookLogin(), Activity.RESULT_CANCELED, null);
        AppHost.settle();
        assertFalse(TDPreference.hasToken(screen));
        assertFalse(TDPreference.hasFacebookId(screen));
        // A cancelled login is silent: no alert dialog is ever created.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a login that comes back without a token is an error
        shadowOf(screen).receiveResult(startFacebookLogin(), Activity.RESULT_OK, new Intent());
        AppHost.settle();
        assertEquals(screen.getString(R.string.member_facebook_login_failed), AppHost.latestMessage());
        assertFalse(TDPreference.hasToken(screen));
        assertFalse(screen.isFinishing());
    }

    private Intent startFacebookLogin() {
        AppHost.later(600);
        screen.fbLoginAction(null);
        // The login must be started for a result with the Facebook app's login action and this
        // exact request code. The returned intent is what tests answer with a result.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals("com.facebook.katana.login", started.intent.getAction());
        assertEquals(0xFB10, started.requestCode);
        return started.intent;
    }

    /**
     * Fills the four register fields in the order account, repeated account, password, repeated
     * password, then submits after the throttle wait.
     */
    private void register(String account, String again, String password, String againPassword) {
        type(R.id.member_register_account, account);
        type(R.id.member_register_again_account, again);
        type(R.id.member_register_password, password);
        type(R.id.member_register_again_password, againPassword);
        AppHost.later(600);
        screen.registerAction(null);
        AppHost.settle();
    }

    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }


    private static String uniqueId(String prefix) {
        // The nanoTime part keeps ids distinct across tests and runs that share the same server
        // accounts.
        return prefix + "-" + System.nanoTime() + "@mail.example";
    }
}
