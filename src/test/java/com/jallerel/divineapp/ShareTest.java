/*
 * Drives a drawn reading through each share button and checks the intent that button starts.
 * AppHost brings the app to Home, and DrawCardTest's helpers log in, open the draw screen and pick
 * cards. Robolectric's package manager is set up before the draw screen opens, so the Facebook
 * composer accepts plain-text sends and a LINE package counts as installed. The second test leaves
 * the composer out and removes LINE while the reading is shown. Every tap goes through click(),
 * which first moves the clock on and then returns the next started activity, or null when none was
 * started.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;
import com.welvenix.library.model.LanguageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The reading shared to Facebook, LINE and e-mail, and a card's link opened. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Package name used to install and delete the fake LINE package and to check the target
     * package of the LINE intent.
     */
    private static final String LINE = "jp.naver.line.android";

    @Before
    public void setUp() {
        // Starts the stub server and resets the per-process statics, so each test begins like a
        // fresh app.
        AppHost.start();
    }

    @Test
    public void readingIsSharedAndCardLinkOpened() throws Exception {
        HomeActivity home = AppHost.startToHome();
        ShadowPackageManager packages = shadowOf(home.getPackageManager());
        ComponentName composer = new ComponentName("com.facebook.katana", "com.facebook.ComposerActivity");
        // Registers a composer that accepts ACTION_SEND with text/plain in the default category;
        // the second test skips this and expects the Facebook button to be GONE.
        packages.addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(composer, filter);
        packages.installPackage(line());
        DrawCardTest.logIn(home, "share", false);
        DrawCardActivity draw = DrawCardTest.openDraw(home, 2, 6);
        int[] cards = DrawCardTest.holdAndPick(draw);
        // The result id is read back from the server's script list and built into the expected
        // share link.
        String result = TDApiHandler.userScriptListOnline(draw, 0).list.get(0).resultId;
        // %s is left in the template and filled per channel with String.format, so
        // String.format(link, "line") gives the LINE variant with ref=line.
        String link = "https://share.example/divine/index.php?ref=%s&result=" + result
                + "&lang=" + LanguageHandler.getSystemLocale();

        View facebook = draw.findViewById(R.id.fb_share_button);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        Intent intent = click(draw, facebook);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals(String.format(link, "facebook"), intent.getStringExtra(Intent.EXTRA_TEXT));

        View line = draw.findViewById(R.id.line_share_button);
        assertEquals(View.VISIBLE, line.getVisibility());
        intent = click(draw, line);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(LINE, intent.getPackage());
        // LINE gets the link inside a VIEW uri, percent-encoded with Uri.encode, not as a text
        // extra.
        assertEquals(Uri.parse("line://msg/text/" + Uri.encode(String.format(link, "line"))), intent.getData());

        // The e-mail button is taken as the third child of the share layout, so reordering that
        // layout changes which view this taps.
        View email = ((ViewGroup) draw.findViewById(R.id.share_button_layout)).getChildAt(2);
        intent = click(draw, email);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        // The subject carries the nickname saved at log-in, formatted into the email_subject
        // string.
        assertEquals(draw.getString(R.string.email_subject, TDPreference.getNickname(draw)),
                intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(String.format(link, "email"), intent.getStringExtra(Intent.EXTRA_TEXT));

        // Tapping the first result image opens the link stored for cards[0], the first card that
        // holdAndPick returned.
        intent = click(draw, draw.findViewById(R.id.result1_imageview));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(TDDBHelper.getDivineCardItem(draw, 1, cards[0]).linkUrl, intent.getDataString());
    }

    @Test
    public void withoutFacebookOrLineTheirSharingIsNotOffered() throws Exception {
        HomeActivity home = AppHost.startToHome();
        shadowOf(home.getPackageManager()).installPackage(line());
        DrawCardTest.logIn(home, "share", false);
        DrawCardActivity draw = DrawCardTest.openDraw(home, 2, 6);
        DrawCardTest.holdAndPick(draw);
        // No composer is registered in this test, so the Facebook button is hidden.
        assertEquals(View.GONE, draw.findViewById(R.id.fb_share_button).getVisibility());

        // LINE removed while the reading is shown: a toast, nothing started
        shadowOf(home.getPackageManager()).deletePackage(LINE);
        // null means the tap started no activity once the package was gone.
        assertNull(click(draw, draw.findViewById(R.id.line_share_button)));
        assertEquals(draw.getString(R.string.divine_line_share_failure), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A PackageInfo with only the package name set is enough for the shadow package manager to
     * list LINE as installed.
     */
    private static PackageInfo line() {
        PackageInfo info = new PackageInfo();
        info.packageName = LINE;
        return info;
    }

    private static Intent click(DrawCardActivity draw, View button) {
        // Moves the clock 600 ms first, past the 500 ms click throttle, so back-to-back taps in
        // one test are not refused.
        AppHost.later(600);
        button.performClick();
        AppHost.settle();
        // Returns null when no activity is waiting in the started queue.
        return shadowOf(draw).getNextStartedActivity();
    }
}
