/*
 * Covers the edit-profile and change-password screens for a member signed in during setUp, reached
 * through menu rows 4 and 5 or built directly. Changes are checked in TDPreference and also on the
 * server, by logging in again through TDApiHandler.userLogin. The menu is held as a controller so
 * a test can pause and stop it while another screen is in front, then restart it, which is how its
 * switch to the logged-out list is seen. The tap and titles helpers come from MemberMenuTest.
 */
package com.jallerel.divineapp;

import static com.jallerel.divineapp.model.AppHost.signIn;
import static com.jallerel.divineapp.MemberMenuTest.tap;
import static com.jallerel.divineapp.MemberMenuTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.TextView;

import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.database.Member;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Edit profile and change password, opened from the member menu, with their field checks. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One account per test instance, signed in with password "secret" in setUp and reused by every
     * login check below.
     */
    private final String id = "profile-" + System.nanoTime() + "@mail.example";
    /**
     * Held as a controller rather than the activity, so tests can drive the menu's lifecycle.
     */
    private ActivityController<MemberFunctionActivity> menu;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        signIn(app, id, "secret");
        menu = Robolectric.buildActivity(MemberFunctionActivity.class).setup();
    }

    @Test
    public void editProfileSavesGenderBirthdayAndNickname() throws Exception {
        tap(menu.get(), 4);
        MemberEditActivity edit = AppHost.next(menu.get(), MemberEditActivity.class);
        assertEquals(id, text(edit, R.id.member_account));

        AppHost.later(600);
        edit.findViewById(R.id.member_sexual).performClick();
        // The gender field opens a list dialog. Picking item 1 makes the field show
        // sexual_menu[1], and the save later stores the index 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(edit.getResources().getStringArray(R.array.sexual_menu)[1], text(edit, R.id.member_sexual));

        edit.findViewById(R.id.member_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May and the field shows 1990/05/17.
        picker.updateDate(1990, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("1990/05/17", text(edit, R.id.member_birthday));

        ((TextView) edit.findViewById(R.id.member_nickname)).setText("Neo");
        ((TextView) edit.findViewById(R.id.member_location)).setText("Taipei");
        submit(edit);
        assertEquals(edit.getString(R.string.member_modify_success), AppHost.latestMessage());
        assertEquals("Neo", TDPreference.getNickname(edit));
        assertEquals(1, TDPreference.getSexual(edit));
        assertEquals("1990/05/17", TDPreference.getBirthday(edit));
        assertEquals("Taipei", TDPreference.getLocation(edit));
        // the server keeps the profile too
        Member stored = TDApiHandler.userLogin(edit, id, "secret").member;
        assertEquals("Neo", stored.userName);
        assertEquals(1, stored.userSexual);
        assertEquals("1990/05/17", stored.userBirthday);
    }

    @Test
    public void changedAccountAsksThenSavesAndLogsOut() throws Exception {
        tap(menu.get(), 4);
        MemberEditActivity edit = AppHost.next(menu.get(), MemberEditActivity.class);
        // The menu is paused and stopped as it would be behind the edit screen, so restarting it
        // later runs its return-to-front path.
        menu.pause().stop();
        String newId = "profile-new-" + System.nanoTime() + "@mail.example";
        ((TextView) edit.findViewById(R.id.member_account)).setText(newId);

        submit(edit);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A changed account id asks for confirmation before anything is saved.
        assertEquals(edit.getString(R.string.member_account_modify), shadowOf(confirm).getMessage().toString());
        // Declining keeps the old login id and the token.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertEquals(id, TDPreference.getLoginId(edit));
        assertTrue(TDPreference.hasToken(edit));

        submit(edit);
        // Confirming saves the new id, clears the token and finishes the edit screen. The server
        // then accepts a login with the new id and the old password.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(newId, TDPreference.getLoginId(edit));
        assertFalse(TDPreference.hasToken(edit));
        assertTrue(edit.isFinishing());
        assertFalse(TDApiHandler.userLogin(edit, newId, "secret").isResultCodeError());

        // back on the menu, it shows the logged-out list
        menu.restart().resume();
        assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.member_functions_logout)),
                titles(menu.get()));
    }

    @Test
    public void refusedAccountChangeThenUnchangedSaveStaysLoggedIn() throws Exception {
        String taken = "profile-taken-" + System.nanoTime() + "@mail.example";
        // The wanted id already belongs to another account, so the server refuses the change even
        // after it is confirmed.
        TDApiHandler.userRegister(app, taken, "other");
        MemberEditActivity edit = Robolectric.buildActivity(MemberEditActivity.class).setup().get();
        ((TextView) edit.findViewById(R.id.member_account)).setText(taken);
        submit(edit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // After the refusal, the stored login id is still the original one.
        assertEquals(id, TDPreference.getLoginId(edit));

        ((TextView) edit.findViewById(R.id.member_account)).setText(id);
        ((TextView) edit.findViewById(R.id.member_nickname)).setText("Trinity");
        // With the original id restored there is no account change, so the save needs no
        // confirmation, keeps the token and leaves the screen open.
        submit(edit);
        assertEquals(edit.getString(R.string.member_modify_success), AppHost.latestMessage());
        assertTrue(TDPreference.hasToken(edit));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void editProfileFieldChecks() {
        MemberEditActivity edit = Robolectric.buildActivity(MemberEditActivity.class).setup().get();
        // The nickname before the failed saves, kept to prove that they stored nothing.
        String nickname = TDPreference.getNickname(edit);
        ((TextView) edit.findViewById(R.id.member_account)).setText("");
        submit(edit);
        assertEquals(edit.getString(R.string.member_account_empty), AppHost.latestMessage());

        ((TextView) edit.findViewById(R.id.member_account)).setText(id);
        ((TextView) edit.findViewById(R.id.member_nickname)).setText("");
        submit(edit);
        assertEquals(edit.getString(R.string.member_nickname_empty), AppHost.latestMessage());
        assertEquals(nickname, TDPreference.getNickname(edit));
        assertEquals(id, TDPreference.getLoginId(edit));
    }

    @Test
    public void changePasswordThenLoginWithTheNewOne() throws Exception {
        tap(menu.get(), 5);
        ChangePWActivity change = AppHost.next(menu.get(), ChangePWActivity.class);
        assertEquals(id, text(change, R.id.member_account));

        changePassword(change, "newpass", "newpass");
        assertEquals(change.getString(R.string.change_password_success), AppHost.latestMessage());
        // The new password now logs in, and the old one is refused.
        assertFalse(TDApiHandler.userLogin(change, id, "newpass").isResultCodeError());
        assertTrue(TDApiHandler.userLogin(change, id, "secret").isResultCodeError());
    }

    @Test
    public void changePasswordFieldChecks() throws Exception {
        ChangePWActivity change = Robolectric.buildActivity(ChangePWActivity.class).setup().get();
        changePassword(change, "", "newpass");
        assertEquals(change.getString(R.string.member_password_empty), AppHost.latestMessage());
        changePassword(change, "newpass", "");
        assertEquals(change.getString(R.string.member_password_again_empty), AppHost.latestMessage());
        // Passwords that differ only by letter case count as a mismatch.
        changePassword(change, "newpass", "newPass");
        assertEquals(change.getString(R.string.member_password_nomatch), AppHost.latestMessage());
        // nothing was sent: the old password still works
        assertFalse(TDApiHandler.userLogin(change, id, "secret").isResultCodeError());
    }

    private static void changePassword(ChangePWActivity change, String password, String again) {
        ((TextView) change.findViewById(R.id.member_new_password)).setText(password);
        ((TextView) change.findViewById(R.id.member_again_password)).setText(again);
        AppHost.later(600);
        change.submitAction(null);
        AppHost.settle();
    }

    private static void submit(MemberEditActivity edit) {
        AppHost.later(600);
        edit.submitAction(null);
        AppHost.settle();
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

}
