/*
 * Runs the home screen. onCreate fills the board and memo areas from the locally stored app info
 * items 1 and 2, shows the member count, and then requests top news from the server. Non-empty
 * news HTML is shown in a WebView panel whose margins scale with the screen size. Button handlers
 * lead to the question-type screen or to the member screens. A member screen started for a result
 * returns here, and an OK result continues into the question-type screen.
 */
package com.jallerel.divineapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.welvenix.library.api.ServerConnectCallback;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.api.TopNews;
import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.database.AppInfo;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;

import org.json.JSONException;

public class HomeActivity extends TDBaseActivity {

    private final ServerConnectCallback getHomeHotCallback = new ServerConnectCallback() {

        @Override
        public void doActionOnPreExecute() {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException {
            serverData = TDApiHandler.getHomeHot();
        }

        @Override
        public void doActionOnPostExecuted(int errorCode) {
            hideLoadingDialog();
            // Connection or result errors are silently ignored, and the news panel stays hidden.
            // No session check is made here.
            if (hasConnectionException(errorCode)) return;
            if (serverData.isResultCodeError()) return;
            TopNews topNews = (TopNews) serverData;
            // Empty news text also leaves the panel hidden.
            if (topNews.description.isEmpty()) return;
            findViewById(R.id.layout_top_news).setVisibility(View.VISIBLE);
            WebView vWeb = findViewById(R.id.top_news);
            RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) vWeb.getLayoutParams();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Margins are a twelfth of the width on the sides and a twentieth of the height on top
            // and bottom, for example 90 px and 96 px on a 1080×1920 screen.
            int rl = dm.widthPixels / 12;
            int tb = dm.heightPixels / 20;
            pm.setMargins(rl, tb, rl, tb);
            vWeb.setLayoutParams(pm);
            // The HTML is loaded with no base URL and no history URL.
            vWeb.loadDataWithBaseURL(null, topNews.description, "text/html", "UTF-8", null);
        }

        @Override
        public void doActionOnCancelled() { }

    };

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_home);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setLogoImage(this);
        // app info 1 is the board text, 2 the memo text
        AppInfo appInfo = TDDBHelper.getAppInfoItem(this, 1);
        if (appInfo != null)
            TDUICommon.loadDataWithHtmlText(findViewById(R.id.board_text), appInfo.description);
        appInfo = TDDBHelper.getAppInfoItem(this, 2);
        if (appInfo != null)
            TDUICommon.setText(findViewById(R.id.memo_text), appInfo.description);
        TDUICommon.setText(findViewById(R.id.notice_text), R.string.member_usage, TDPreference.memberCount(this));
        launchServerCommunication(getHomeHotCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any OK result opens the question-type screen.
        if (resultCode == Activity.RESULT_OK) {
            TDUICommon.startActivity(this, QuestionTypeActivity.class);
        }
    }

    private void gotoMemberActivity() {
        // With a stored token the member functions open directly. Otherwise the member screen is
        // started with request code 1, and its result arrives in onActivityResult.
        if (TDPreference.hasToken(this))
            TDUICommon.startActivity(this, MemberFunctionActivity.class);
        else
            TDUICommon.startActivityForResult(this, MemberActivity.class, 1);
    }

    public void startAction(View v) {
        if (TDCommon.isClickExecutable())
            TDUICommon.startActivity(this, QuestionTypeActivity.class);
    }

    @Override
    public void memberAction(View v) {
        if (TDCommon.isClickExecutable())
            gotoMemberActivity();
    }

    /**
     * Runs the same member flow as memberAction, behind the same click guard.
     */
    public void openLineIconUrlAction(View v) {
        if (TDCommon.isClickExecutable())
            gotoMemberActivity();
    }

    public void hideTopNewsAction(View v) {
        // Only hides the panel; nothing on this screen shows it again except a new successful news
        // load.
        findViewById(R.id.layout_top_news).setVisibility(View.GONE);
    }

}
