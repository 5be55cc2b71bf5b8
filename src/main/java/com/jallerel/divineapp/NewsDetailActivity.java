/*
 * Displays the HTML description of one news item in a WebView, on top of the shared background and
 * banner images.
 */
package com.jallerel.divineapp;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.database.News;
import com.jallerel.divineapp.model.TDUICommon;

public class NewsDetailActivity extends TDBaseActivity {

    /*
       ====== Overrides ======
    */

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize */

        setContentView(R.layout.activity_news_detail);

        // Reads the News parcelable that the caller put under the key "item".
        News news = getIntent().getExtras().getParcelable("item");

        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle10Image(this);

        final WebView webView = findViewById(R.id.webView);
        // The transparent colour and the zero-alpha background let the background image set above
        // show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getBackground().setAlpha(0);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadDataWithBaseURL("", news.description, "text/html", "UTF-8", "");
    }
}
