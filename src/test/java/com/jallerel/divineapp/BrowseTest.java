/*
 * Robolectric tests that drive the browse screens of the app through AppHost and DrawCardTest. The
 * first test walks from the category grid down to question lists. The second checks the daily free
 * points stored in TDPreference. The third checks the dialogs that stand before a draw. Between
 * screens each test takes the next started activity through AppHost.next and checks the Intent
 * extras that were passed on. The tap and clickOk helpers wrap a click with AppHost.later or
 * AppHost.settle before the result is checked.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.jallerel.divineapp.database.QuestCategory;
import com.jallerel.divineapp.database.QuestSubCategory;
import com.jallerel.divineapp.database.Question;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Category grid, sub-categories, question list with its free-point notice, and the gate before a draw. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from AppHost's starting state.
        AppHost.start();
    }

    @Test
    public void categoryGridLeadsToTheQuestions() {
        HomeActivity home = AppHost.startToHome();
        // Called before startAction, in the same way tap calls it before an item click.
        AppHost.later(600);
        home.startAction(null);
        QuestionTypeActivity types = AppHost.next(home, QuestionTypeActivity.class);

        GridView grid = types.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        // getChildAt in tap needs the grid's cells laid out, which this count confirms.
        assertEquals(4, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull("category image " + i, ((ImageView) grid.getChildAt(i)).getDrawable());
        }

        // Love has sub-categories: they are passed on as the "list"
        tap(grid, 0);
        Intent intent = shadowOf(types).peekNextStartedActivity();
        // The sub-categories come as a parcelable list extra, two of them, the first titled
        // "Crush".
        ArrayList<QuestSubCategory> subs = intent.getParcelableArrayListExtra("list");
        assertEquals(2, subs.size());
        QuestionSubTypeActivity subTypes = AppHost.next(types, QuestionSubTypeActivity.class);
        ListView subList = subTypes.getListView();
        assertEquals("Crush", ((QuestSubCategory) subList.getAdapter().getItem(0)).title);
        tap(subList, 0);
        QuestionListActivity love = AppHost.next(subTypes, QuestionListActivity.class);
        assertEquals(1, question(love, 0).itemId);
        assertEquals(2, question(love, 1).itemId);
        // The first sub-category lists exactly two questions, ids 1 and 2.
        assertEquals(2, love.getListAdapter().getCount());

        // Career has none: it goes to its question list as the "item"
        tap(grid, 1);
        // The extra is a single QuestCategory, id 2, instead of a list.
        assertEquals(2, ((QuestCategory) shadowOf(types).peekNextStartedActivity().getParcelableExtra("item")).itemId);
        QuestionListActivity career = AppHost.next(types, QuestionListActivity.class);
        assertEquals(5, question(career, 0).itemId);
        assertEquals(6, question(career, 1).itemId);
        // No login has happened in this test, so the notice shows the not_login text.
        assertEquals(career.getString(R.string.not_login), DrawCardTest.text(career, R.id.notice_label));
    }

    @Test
    public void freePointsAreRenewedOncePerDay() throws Exception {
        HomeActivity home = AppHost.startToHome();
        // Logs in first, because the free-point notice appears only when logged in. With no login,
        // the notice is not_login, as in the previous test.
        DrawCardTest.logIn(home, "browse", false);
        String today = TDCommon.getCurrentTime("yyyy-MM-dd");

        // the first visit of a day gives the day's free points
        QuestionListActivity list = DrawCardTest.openQuestionList(home, 2);
        // The notice is formatted with 3 free points and the string "0". The day's date and 3 rest
        // points are saved in TDPreference.
        assertEquals(list.getString(R.string.point_notice_text, 3, "0"), DrawCardTest.text(list, R.id.notice_label));
        assertEquals(today, TDPreference.freeDate(list));
        assertEquals(3, TDPreference.freeRestPoint(list));

        // later the same day what is left stays
        TDPreference.saveFreeRestPoint(list, 1);
        // Opening the list again on the same day keeps the stored 1, not 3.
        list = DrawCardTest.openQuestionList(home, 2);
        assertEquals(list.getString(R.string.point_notice_text, 1, "0"), DrawCardTest.text(list, R.id.notice_label));

        // a stored earlier day is renewed
        TDPreference.saveFreeDate(list, "2000-01-01");
        TDPreference.saveFreeRestPoint(list, 0);
        list = DrawCardTest.openQuestionList(home, 2);
        assertEquals(3, TDPreference.freeRestPoint(list));
        assertEquals(today, TDPreference.freeDate(list));
    }

    @Test
    public void aDrawNeedsLoginAndPoints() throws Exception {
        HomeActivity home = AppHost.startToHome();

        // logged out: the login notice, whose OK opens MemberActivity; a login goes on to the draw
        QuestionListActivity list = DrawCardTest.openQuestionList(home, 2);
        DrawCardTest.tapQuestion(list, 5);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.notice_login, 3), shadowOf(alert).getMessage().toString());
        // Pressing OK starts MemberActivity for a result with request code 1.
        ShadowActivity.IntentForResult login = clickOk(alert, list);
        assertEquals(MemberActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        DrawCardTest.logIn(list, "browse", false);
        // A RESULT_OK for that request, now logged in, opens DrawCardActivity for question 5 with
        // no second tap.
        shadowOf(list).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(5, AppHost.next(list, DrawCardActivity.class).getIntent().<Question>getParcelableExtra("item").itemId);

        // no free points left today and 0 points: the points notice, whose OK opens BuyPointsActivity
        TDPreference.saveFreeDate(home, TDCommon.getCurrentTime("yyyy-MM-dd"));
        TDPreference.saveFreeRestPoint(home, 0);
        list = DrawCardTest.openQuestionList(home, 2);
        DrawCardTest.tapQuestion(list, 5);
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.notice_point), shadowOf(alert).getMessage().toString());
        ShadowActivity.IntentForResult buy = clickOk(alert, list);
        assertEquals(BuyPointsActivity.class.getName(), buy.intent.getComponent().getClassName());
        // Pressing OK starts BuyPointsActivity with request code 2.
        assertEquals(2, buy.requestCode);

        // points enough for the price open the draw without free points
        TDPreference.saveUserPoint(home, "5");
        list = DrawCardTest.openQuestionList(home, 2);
        DrawCardTest.tapQuestion(list, 5);
        assertEquals(5, AppHost.next(list, DrawCardActivity.class).getIntent().<Question>getParcelableExtra("item").itemId);
    }

    private static ShadowActivity.IntentForResult clickOk(AlertDialog alert, Activity activity) {
        assertTrue(alert.isShowing());
        // Pressing the positive button starts the next activity for a result, which is returned
        // once AppHost.settle has run.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static void tap(android.widget.AdapterView<?> view, int position) {
        AppHost.later(600);
        // Passes the laid-out child and its adapter id, as a real click on that row would.
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        AppHost.settle();
    }

    private static Question question(QuestionListActivity list, int position) {
        // Reads the question straight from the list adapter at the given position.
        return (Question) list.getListAdapter().getItem(position);
    }
}
