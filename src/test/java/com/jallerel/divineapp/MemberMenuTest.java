/*
 * Drives the member menu screen through Robolectric and checks three things: which list it shows
 * when a member is or is not signed in, which screen each row starts, and how logout and a later
 * registration switch the list. The static helpers tap and titles build each row through the list
 * adapter, and ProfileTest reuses both. setUp calls AppHost.start() before every test. The
 * signed-in tests call AppHost.signIn before building the activity, so the first list the menu
 * shows is the signed-in one.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The member menu's logged-in and logged-out lists, each entry, logout and the contact e-mail. */
@RunWith(RobolectricTestRunner.class)
public class MemberMenuTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void loggedInMenuOpensEachScreen() throws Exception {
        // A nanoTime suffix gives each run its own account id, so repeated runs against the same
        // server data do not reuse an account.
        AppHost.signIn(RuntimeEnvironment.getApplication(), "menu-" + System.nanoTime() + "@mail.example", "secret");
        MemberFunctionActivity menu = Robolectric.buildActivity(MemberFunctionActivity.class).setup().get();
        // The shown titles must equal the member_functions array in order, and the count pins it
        // at eight rows, which the index checks below depend on.
        assertEquals(Arrays.asList(menu.getResources().getStringArray(R.array.member_functions)), titles(menu));
        assertEquals(8, titles(menu).size());

        // Rows 0 to 5 start these screens in this order. Row 6 is the contact mail and row 7 is
        // logout, so both are checked separately.
        Class<?>[] screens = {NewsActivity.class, BuyPointsActivity.class, HistoryBuyPointsActivity.class,
                DivineHistoryActivity.class, MemberEditActivity.class, ChangePWActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tap(menu, i);
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the intent started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        tap(menu, 6);
        assertContactMail(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void logoutAsksThenSwitchesToLoggedOutList() throws Exception {
        AppHost.signIn(RuntimeEnvironment.getApplication(), "menu-" + System.nanoTime() + "@mail.example", "secret");
        MemberFunctionActivity menu = Robolectric.buildActivity(MemberFunctionActivity.class).setup().get();

        // Row 7 does not log out at once; it shows a confirm dialog whose message is the
        // global_logout string.
        tap(menu, 7);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.global_logout), shadowOf(confirm).getMessage().toString());
        // The negative button cancels the logout: the token stays stored and the list keeps its
        // eight rows.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(TDPreference.hasToken(menu));
        assertEquals(8, titles(menu).size());

        tap(menu, 7);
        // The positive button confirms the logout. The token is cleared and the same menu instance
        // switches to the logged-out list without being recreated.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(TDPreference.hasToken(menu));
        assertEquals(Arrays.asList(menu.getResources().getStringArray(R.array.member_functions_logout)), titles(menu));
    }

    @Test
    public void loggedOutMenuOpensEachEntryAndReloadsAfterLogin() {
        MemberFunctionActivity menu = Robolectric.buildActivity(MemberFunctionActivity.class).setup().get();
        assertEquals(Arrays.asList(menu.getResources().getStringArray(R.array.member_functions_logout)), titles(menu));
        // Logged out, the menu has four rows: news, buying points, the contact mail, and row 3,
        // which opens the member screen.
        assertEquals(4, titles(menu).size());

        tap(menu, 0);
        assertEquals(NewsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(menu, 1);
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(menu, 2);
        assertContactMail(shadowOf(menu).getNextStartedActivity());

        tap(menu, 3);
        // Row 3 starts the member screen for a result with request code 1, and the menu reloads
        // its list when that result comes back.
        assertEquals(1, shadowOf(menu).peekNextStartedActivityForResult().requestCode);
        MemberActivity member = AppHost.next(menu, MemberActivity.class);
        String id = "menu-" + System.nanoTime() + "@mail.example";
        // The register layout is shown first. Both account fields and both password fields then
        // get the same value, so every match check passes.
        member.switchToRegisterLayoutAction(null);
        for (int field : new int[] {R.id.member_register_account, R.id.member_register_again_account}) {
            ((TextView) member.findViewById(field)).setText(id);
        }
        for (int field : new int[] {R.id.member_register_password, R.id.member_register_again_password}) {
            ((TextView) member.findViewById(field)).setText("secret");
        }
        // The same throttle wait that tap uses comes before the register click.
        AppHost.later(600);
        member.registerAction(null);
        AppHost.settle();
        // A successful registration finishes the member screen with a result.
        assertTrue(member.isFinishing());

        // The member screen's result code and intent are handed back to the menu by hand. After
        // that the menu must show the eight-row signed-in list.
        shadowOf(menu).receiveResult(member.getIntent(), shadowOf(member).getResultCode(),
                shadowOf(member).getResultIntent());
        AppHost.settle();
        assertEquals(Arrays.asList(menu.getResources().getStringArray(R.array.member_functions)), titles(menu));
    }


    /** Taps a row of the menu as the user does, after the click throttle's interval. */
    static void tap(MemberFunctionActivity menu, int position) {
        // Waits out the click throttle before the click, then settles afterwards so the work the
        // click started has run before any assertion.
        AppHost.later(600);
        ListView list = menu.getListView();
        // The row view is built straight from the adapter with no recycled view, and the position
        // is passed as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppHost.settle();
    }

    /** The row titles the menu shows. */
    static List<String> titles(MemberFunctionActivity menu) {
        ListView list = menu.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are read from each rendered row's item_title view, so the check covers what
            // the adapter shows rather than the string array alone.
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.item_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static void assertContactMail(Intent mail) {
        // The contact entry must start an ACTION_SENDTO intent whose data is a mailto URI for the
        // support address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }
}
