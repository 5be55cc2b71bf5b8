/*
 * Starts the app to HomeActivity through AppHost and checks what Home shows from the local
 * database and the stub server's catalogue: the board and top-news HTML in WebViews, the memo and
 * the member-count notice. It also checks where Home's buttons lead. The start button goes to
 * QuestionTypeActivity. The member button and line icon go to login, started for result, or to the
 * member menu once a token is saved.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.stubserver.StubApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The Home screen's board, memo, member-count notice, top-news panel and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    private static String webText(Activity activity, int id) {
        // WebView content is read through the Robolectric shadow as the data of the last
        // loadDataWithBaseURL call.
        return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String startedClass(Activity activity) {
        // Takes the next started intent off the shadow, so each call uses up one start.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsBoardMemoNoticeAndTopNews() {
        HomeActivity home = AppHost.startToHome();

        assertEquals(TDDBHelper.getAppInfoItem(home, 1).description, webText(home, R.id.board_text));
        assertTrue(webText(home, R.id.board_text).contains("<h3>Welcome to Divine</h3>"));
        assertEquals(TDDBHelper.getAppInfoItem(home, 2).description, text(home, R.id.memo_text));
        // the server's member count (base 1200 plus the accounts made so far) in member_usage
        int members = TDPreference.memberCount(home);
        // Accounts registered by other tests raise the count, so only the base of 1200 is asserted
        // as a floor, and the notice must then match the stored count exactly.
        assertTrue(members >= 1200);
        assertEquals(members + " members have consulted the cards.", text(home, R.id.notice_text));

        View panel = home.findViewById(R.id.layout_top_news);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(StubApiServer.catalogue().path("home_hot").asText(), webText(home, R.id.top_news));
        // The action methods are called directly rather than through view clicks.
        home.hideTopNewsAction(panel);
        assertEquals(View.GONE, panel.getVisibility());

        AppHost.later(600);
        home.startAction(null);
        assertEquals(QuestionTypeActivity.class.getName(), startedClass(home));
    }

    @Test
    public void emptyHomeHotKeepsTopNewsHidden() {
        String hot = StubApiServer.catalogue().path("home_hot").asText();
        // The catalogue is shared between tests, so the emptied home_hot is put back in finally
        // even if the assert fails.
        StubApiServer.catalogue().put("home_hot", "");
        try {
            HomeActivity home = AppHost.startToHome();
            assertEquals(View.GONE, home.findViewById(R.id.layout_top_news).getVisibility());
        } finally {
            StubApiServer.catalogue().put("home_hot", hot);
        }
    }

    @Test
    public void memberButtonAndLineIconAskForLoginWithoutToken() {
        HomeActivity home = AppHost.startToHome();
        ShadowActivity shadow = shadowOf(home);

        AppHost.later(600);
        home.memberAction(null);
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(MemberActivity.class.getName(), login.intent.getComponent().getClassName());
        // Login is started for result with request code 1.
        assertEquals(1, login.requestCode);

        AppHost.later(600);
        home.openLineIconUrlAction(null);
        login = shadow.getNextStartedActivityForResult();
        assertEquals(MemberActivity.class.getName(), login.intent.getComponent().getClassName());

        // a cancelled login stays on Home; a successful one goes on to the categories
        shadow.clearNextStartedActivities();
        // Results are delivered for the login intent: RESULT_CANCELED starts nothing, and
        // RESULT_OK starts QuestionTypeActivity.
        shadow.receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
        shadow.receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(QuestionTypeActivity.class.getName(), startedClass(home));
    }

    @Test
    public void memberButtonAndLineIconOpenMemberMenuWithToken() {
        HomeActivity home = AppHost.startToHome();
        // A unique saved token is enough for Home to open the member menu. It is removed at the
        // end so that later tests start logged out.
        TDPreference.saveToken(home, "home-token-" + System.nanoTime());

        AppHost.later(600);
        home.memberAction(null);
        assertEquals(MemberFunctionActivity.class.getName(), startedClass(home));
        AppHost.later(600);
        home.openLineIconUrlAction(null);
        assertEquals(MemberFunctionActivity.class.getName(), startedClass(home));
        TDPreference.removeToken(home);
    }
}
