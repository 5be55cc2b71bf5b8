/*
 * Makes one reading with DrawCardTest's helpers, then goes through Home's member menu to
 * DivineHistoryActivity and checks the server's single history entry against that reading. Tapping
 * the entry must reopen DrawCardActivity straight in its result state. A second test opens the
 * history screen while the server is out of reach and expects the connection-failure message.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerel.divineapp.database.QuestionHistory;
import com.jallerel.divineapp.model.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server's readings listed, and a past one opened again in DrawCardActivity. */
@RunWith(RobolectricTestRunner.class)
public class DivineHistoryTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void pastReadingIsListedAndShownAgain() throws Exception {
        HomeActivity home = AppHost.startToHome();
        DrawCardTest.logIn(home, "history", false);
        // Question 6 asks for 3 points, and a new member without bought points has 3 free ones, so
        // the reading is paid wholly from free points and its history row shows 0.
        DrawCardActivity draw = DrawCardTest.openDraw(home, 2, 6);
        int[] cards = DrawCardTest.holdAndPick(draw);
        String reading = DrawCardTest.text(draw, R.id.result_text);

        // member menu, entry 3 when logged in
        AppHost.later(600);
        home.memberAction(null);
        MemberFunctionActivity menu = AppHost.next(home, MemberFunctionActivity.class);
        AppHost.later(600);
        menu.getListView().performItemClick(null, 3, 3);
        DivineHistoryActivity history = AppHost.next(menu, DivineHistoryActivity.class);

        ListView list = history.getListView();
        assertEquals(1, list.getAdapter().getCount());
        QuestionHistory past = (QuestionHistory) list.getAdapter().getItem(0);
        assertEquals("How will my work go this month?", past.title);
        View row = list.getChildAt(0);
        assertEquals(past.title, text(row, R.id.item_title));
        assertEquals(history.getString(R.string.divine_history_point, "0"), text(row, R.id.item_price));
        // divine1 holds the top row's card, the first id returned by holdAndPick.
        assertEquals(cards[0], past.divine1);

        AppHost.later(600);
        list.performItemClick(row, 0, 0);
        DrawCardActivity again = AppHost.next(history, DrawCardActivity.class);
        // The history item reaches DrawCardActivity as the parcelable extra history_item. The
        // reopened screen hides the think step and shows the stored title, reading and card
        // images.
        assertEquals(past.resultId, again.getIntent().<QuestionHistory>getParcelableExtra("history_item").resultId);
        assertEquals(past.title, DrawCardTest.text(again, R.id.notice_title));
        assertEquals(View.GONE, again.findViewById(R.id.think_layout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.result_layout).getVisibility());
        assertEquals(reading, DrawCardTest.text(again, R.id.result_text));
        assertNotNull(((ImageView) again.findViewById(R.id.result3_imageview)).getDrawable());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void unreachableServerIsToldAsAConnectionFailure() throws Exception {
        // The first argument is a per-request callback, which does nothing here. The screen is
        // built and settled inside the second argument, so its fetch runs while the server cannot
        // be reached.
        AppHost.unreachable(uri -> { }, () -> {
            DivineHistoryActivity history = Robolectric.buildActivity(DivineHistoryActivity.class).setup().get();
            AppHost.settle();
            assertEquals(history.getString(R.string.connection_failure),
                    AppHost.latestMessage());
        });
    }
}
