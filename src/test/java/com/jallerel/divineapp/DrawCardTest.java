/*
 * Exercises a card draw from the question list to the reading. Holding the think card fills a
 * circle; letting go once the circle is done shows three rows of cards. Picking one card per row
 * sends the draw to the server, whose reading fills result_text and whose charge is taken from the
 * day's free points first and then from bought points. The tests cover that split, full price, too
 * few points, two retries then an alert, and a retry resumed after leaving the screen. The static
 * helpers, reused by DivineHistoryTest, run in the order logIn, openQuestionList, tapQuestion
 * (both via openDraw), then holdAndPick.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.common.CircleProgressBar;
import com.jallerel.divineapp.database.QuestCategory;
import com.jallerel.divineapp.database.Question;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Hold to think, pick three cards, the server's reading and the points it costs. */
@RunWith(RobolectricTestRunner.class)
public class DrawCardTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void drawShowsTheReadingAndSpendsFreePointsFirst() throws Exception {
        HomeActivity home = AppHost.startToHome();
        // withPoints true credits a points_100 order first, so this member starts with 100 bought
        // points.
        logIn(home, "draw", true);
        // 3 free points on a price-5 question: all 3 go free, 2 are paid
        DrawCardActivity draw = openDraw(home, 2, 5);
        assertEquals(draw.getString(R.string.divine_free_notice_text, 3), text(draw, R.id.notice_label));

        // letting go before the circle is full only hides it
        View think = draw.findViewById(R.id.think_card);
        touch(think, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.circle_progressbar).getVisibility());
        AppHost.later(200);
        touch(think, MotionEvent.ACTION_UP);
        // After only 200 ms the circle is not done, so a further second later it is hidden and the
        // card rows are still invisible.
        AppHost.later(1000);
        assertEquals(View.GONE, draw.findViewById(R.id.circle_progressbar).getVisibility());
        assertEquals(View.INVISIBLE, draw.findViewById(R.id.drawcard_layout).getVisibility());

        int[] cards = holdAndPick(draw);
        assertEquals(View.GONE, draw.findViewById(R.id.think_layout).getVisibility());
        assertEquals(View.VISIBLE, draw.findViewById(R.id.result_layout).getVisibility());
        String reading = text(draw, R.id.result_text);
        assertTrue(reading, reading.startsWith("Is this the right time to change jobs?"));
        // Every picked card's title appears in the reading. cards is indexed from 0, while
        // getDivineCardItem takes rows 1 to 3.
        for (int row = 1; row <= 3; row++) {
            assertTrue(reading, reading.contains(TDDBHelper.getDivineCardItem(draw, row, cards[row - 1]).title));
        }
        // 100 bought points minus 2 paid leaves 98, and the server's script list records 2 as the
        // points charged for this reading.
        assertEquals(0, TDPreference.freeRestPoint(draw));
        assertEquals("98", TDPreference.getUserPoint(draw));
        assertEquals("2", TDApiHandler.userScriptListOnline(draw, 0).list.get(0).point);
    }

    @Test
    public void withNoFreePointsLeftTheFullPriceIsPaid() throws Exception {
        HomeActivity home = AppHost.startToHome();
        logIn(home, "draw", true);
        // Saving today's date as the free date with 0 rest points leaves no free points for the
        // day, so question 6's 3 points come from the 100 bought points, leaving 97.
        TDPreference.saveFreeDate(home, TDCommon.getCurrentTime("yyyy-MM-dd"));
        TDPreference.saveFreeRestPoint(home, 0);
        DrawCardActivity draw = openDraw(home, 2, 6);
        assertEquals(draw.getString(R.string.divine_notice_text, "3"), text(draw, R.id.notice_label));
        holdAndPick(draw);
        assertEquals(0, TDPreference.freeRestPoint(draw));
        assertEquals("97", TDPreference.getUserPoint(draw));
    }

    @Test
    public void tooFewPointsShowsTheServersMessage() throws Exception {
        HomeActivity home = AppHost.startToHome();
        // This member has only the 3 free points and 0 bought ones.
        logIn(home, "draw", false);
        // the free points let the list through, the server still wants 2 paid points
        DrawCardActivity draw = openDraw(home, 2, 5);
        holdAndPick(draw);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not enough points: this reading needs 2 points and you have 0.",
                shadowOf(alert).getMessage().toString());
        // After the refusal the reading stays empty and both balances are unchanged: 3 free and 0
        // bought points.
        assertEquals("", text(draw, R.id.result_text));
        assertEquals(3, TDPreference.freeRestPoint(draw));
        assertEquals("0", TDPreference.getUserPoint(draw));
    }

    @Test
    public void connectionFailureIsRetriedTwiceThenAlerts() throws Exception {
        HomeActivity home = AppHost.startToHome();
        logIn(home, "draw", false);
        DrawCardActivity draw = openDraw(home, 2, 6);
        // the server is out of reach; the draw's requests are timed
        List<Long> attempts = Collections.synchronizedList(new ArrayList<>());
        AppHost.unreachable(uri -> {
            // Only draw requests are timed; other paths the screen requests are ignored.
            if (uri.getPath().endsWith("UserScriptExecuteOnline.php")) {
                attempts.add(SystemClock.uptimeMillis());
            }
        }, () -> {
            holdAndPick(draw);
            // holdAndPick returns after the first attempt, so the next two attempts can only come
            // from the screen's retry delay.
            assertEquals(1, attempts.size());
            // the loading dialog covers the wait for the retry
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Waits up to 50 steps of 100 ms for the second and third attempts, then 3000 ms more
            // for the final alert.
            for (int i = 0; i < 50 && attempts.size() < 3; i++) {
                AppHost.later(100);
            }
            AppHost.later(3000);
        });
        assertEquals(3, attempts.size());
        // Each retry must come at least 1000 ms and under 2000 ms after the attempt before it.
        for (int i = 1; i < 3; i++) {
            long gap = attempts.get(i) - attempts.get(i - 1);
            assertTrue("retry after " + gap + " ms", gap >= 1000 && gap < 2000);
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(draw.getString(R.string.user_script_execute_failed), shadowOf(alert).getMessage().toString());
        // The failed draw used none of the 3 free points. Confirming the alert finishes the
        // screen.
        assertEquals(3, TDPreference.freeRestPoint(draw));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(draw.isFinishing());
    }

    @Test
    public void leavingDuringTheRetryWaitSendsTheDrawAgainOnReturn() throws Exception {
        HomeActivity home = AppHost.startToHome();
        logIn(home, "draw", false);
        QuestionListActivity list = openQuestionList(home, 2);
        tapQuestion(list, 6);
        // A controller is kept, rather than the bare activity, so the same screen can be paused,
        // stopped, restarted and resumed.
        ActivityController<DrawCardActivity> controller =
                Robolectric.buildActivity(DrawCardActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        DrawCardActivity draw = controller.get();
        AppHost.settle();
        // The server is out of reach only inside this block, which ends right after the first
        // failed attempt.
        AppHost.unreachable(uri -> { }, () -> holdAndPick(draw));
        // the first attempt failed; the user leaves before the retry and comes back later
        controller.pause().stop();
        // 3000 ms pass while the screen is stopped, longer than the retry gap; the reading is
        // checked only after restart, resume and settle.
        AppHost.later(3000);
        controller.restart().resume();
        AppHost.settle();
        String reading = text(draw, R.id.result_text);
        assertTrue(reading, reading.startsWith("How will my work go this month?"));
        // The resent draw spends all 3 free points on question 6.
        assertEquals(0, TDPreference.freeRestPoint(draw));
    }

    /** Registers a new member the way MemberActivity stores it, with 100 bought points if asked. */
    static void logIn(Context context, String prefix, boolean withPoints) throws Exception {
        // nanoTime keeps each login id unique within a run; prefix only tells which test made the
        // member.
        String loginId = prefix + "-" + System.nanoTime() + "@mail.example";
        AppHost.signIn(context, loginId, "secret1");
        if (withPoints) {
            String order = "GPA." + System.nanoTime();
            // The points_100 order is credited on the server directly with a fixed signature
            // string, and the call's result is not checked.
            String receipt = new JSONObject().put("signed_data", BuyPointsTest.paid(order, "points_100").getOriginalJson())
                    .put("signature", "sig").toString();
            TDApiHandler.checkStoreOrder(context, "points_100", order, receipt);
        }
        // Copies the server balance into preferences, so TDPreference.getUserPoint matches the
        // server before any screen opens. Without withPoints this saves 0.
        TDPreference.saveUserPoint(context, TDApiHandler.getUserPoint(context).point);
    }

    /** Opens the question list of a category without sub-categories, as the category grid does. */
    static QuestionListActivity openQuestionList(Context context, int categoryId) {
        QuestCategory category = null;
        // If several categories match, the last one is used; if none match, null is put as the
        // extra.
        for (QuestCategory c : TDDBHelper.getCategoryList(context)) {
            if (c.itemId == categoryId) category = c;
        }
        Intent intent = new Intent(context, QuestionListActivity.class).putExtra("item", category);
        QuestionListActivity list = Robolectric.buildActivity(QuestionListActivity.class, intent).setup().get();
        AppHost.settle();
        return list;
    }

    /** Taps the question in the list, as the user does. */
    static void tapQuestion(QuestionListActivity list, int questionId) {
        ListAdapter adapter = list.getListAdapter();
        // The row is found by Question.itemId rather than by position, because the order of the
        // list comes from the data.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((Question) adapter.getItem(i)).itemId == questionId) {
                AppHost.later(600);
                list.getListView().performItemClick(null, i, adapter.getItemId(i));
                AppHost.settle();
                return;
            }
        }
        // Reached only when the list has no question with that id.
        throw new AssertionError("no question " + questionId);
    }

    static DrawCardActivity openDraw(Context context, int categoryId, int questionId) {
        QuestionListActivity list = openQuestionList(context, categoryId);
        tapQuestion(list, questionId);
        // Returns the DrawCardActivity that the tap started, obtained through AppHost.next.
        return AppHost.next(list, DrawCardActivity.class);
    }

    /**
     * Holds the card until the circle is full, lets go and picks the first card of each row.
     * Returns the picked cards' ids.
     */
    static int[] holdAndPick(DrawCardActivity draw) {
        View think = draw.findViewById(R.id.think_card);
        CircleProgressBar circle = draw.findViewById(R.id.circle_progressbar);
        touch(think, MotionEvent.ACTION_DOWN);
        // Holds for up to 100 steps of 100 ms, 10 s in all, until the circle reports done. The
        // assert after the loop fails if it never fills.
        for (int i = 0; i < 100 && !circle.isDone(); i++) {
            AppHost.later(100);
        }
        assertTrue(circle.isDone());
        touch(think, MotionEvent.ACTION_UP);
        // One second after letting go, the card rows must be visible.
        AppHost.later(1000);
        assertEquals(View.VISIBLE, draw.findViewById(R.id.drawcard_layout).getVisibility());
        int[] rows = {R.id.topcard_layout, R.id.midcard_layout, R.id.btmcard_layout};
        int[] picked = new int[3];
        for (int row = 0; row < 3; row++) {
            // the first layout pass gave each row's cards their shuffled ids (1-8, 9-16, 17-22)
            View card = ((ViewGroup) draw.findViewById(rows[row])).getChildAt(0);
            assertNotNull("cards were not laid out", card.getTag());
            picked[row] = (Integer) card.getTag();
            // One card is clicked per row, top to bottom, with a settle after each; the draw
            // follows the third pick.
            card.performClick();
            AppHost.settle();
        }
        return picked;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action) {
        // The down time and the event time are the same instant, at point (10, 10) with no meta
        // state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }
}
