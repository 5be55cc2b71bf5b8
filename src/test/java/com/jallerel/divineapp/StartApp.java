package com.jallerel.divineapp;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.jallerel.divineapp.model.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the stub server, launches the app under Robolectric,
 * plays the host for start-up and prints what Home shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost.start();
        HomeActivity home = AppHost.startToHome();
        WebView board = home.findViewById(R.id.board_text);
        System.out.println("== Home ==");
        System.out.println("board: " + shadowOf(board).getLastLoadDataWithBaseURL().data);
        System.out.println("memo: " + ((TextView) home.findViewById(R.id.memo_text)).getText());
        System.out.println("notice: " + ((TextView) home.findViewById(R.id.notice_text)).getText());
        System.out.println("top news panel: " + (home.findViewById(R.id.layout_top_news).isShown() ? "shown" : "hidden"));
    }
}
