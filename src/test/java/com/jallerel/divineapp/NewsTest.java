/*
 * Opens the news list from the logged-out member menu, then checks its two rows and the HTML that
 * the detail screen loads into its WebView. tapRow builds a row from the adapter and clicks it
 * after the throttle wait. AppHost.next then gets the started screen as an activity of the
 * expected class.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallerel.divineapp.model.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The news list from the member menu and a news item's HTML detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    /** Taps a row of a list screen through its ListView, as a finger would. */
    private static void tapRow(ListView list, int position) {
        AppHost.later(600);
        View row = list.getAdapter().getView(position, null, list);
        // The adapter's own item id is passed as the id argument, rather than the position that
        // MemberMenuTest.tap uses.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        AppHost.settle();
    }

    private static String rowTitle(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void newsListFromMemberMenuOpensDetail() {
        // No member signs in before the menu is built, so it shows the logged-out list with News
        // at row 0.
        AppHost.startToHome();
        // logged out, the member menu's first entry is News
        MemberFunctionActivity menu = Robolectric.buildActivity(MemberFunctionActivity.class).setup().get();
        tapRow(menu.getListView(), 0);
        NewsActivity news = AppHost.next(menu, NewsActivity.class);

        ListView list = news.getListView();
        // The list holds exactly two news items, and their titles are checked in order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Welcome to Divine", rowTitle(list, 0));
        assertEquals("Fortune readings are here", rowTitle(list, 1));

        tapRow(list, 1);
        NewsDetailActivity detail = AppHost.next(news, NewsDetailActivity.class);
        WebView web = detail.findViewById(R.id.webView);
        // The detail screen loads the item's body through loadDataWithBaseURL; both the exact
        // markup and the text/html mime type are checked.
        assertEquals("<p>The Fortune category now has <b>Money</b> and <b>Luck</b> questions.</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("text/html", shadowOf(web).getLastLoadDataWithBaseURL().mimeType);
    }
}
