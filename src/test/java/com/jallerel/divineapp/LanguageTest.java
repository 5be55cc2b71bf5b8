/*
 * Changes the JVM default locale after start-up and checks that the next screen opened,
 * QuestionTypeActivity from Home or a fresh NewsActivity, does four things: it stores the new
 * language tag, empties the data-version table, finishes itself and starts MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Locale.setDefault affects the whole JVM, so the locale found in setUp
 * is restored in tearDown.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;
import com.welvenix.library.database.CommonDBHelper;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A changed system language clears the data versions and sends the app back to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private Locale systemLocale;

    @Before
    public void setUp() {
        AppHost.start();
        systemLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        Locale.setDefault(systemLocale);
    }

    /** The screen finished itself and went back to MainActivity, clearing the screens above it. */
    private static void assertBackToMain(Activity screen) {
        assertTrue(screen.isFinishing());
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested with a mask, since other flags may be set on the same intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(CommonDBHelper.getDataVersionItems(screen).isEmpty());
    }

    @Test
    public void changedLanguageClearsDataVersionsAndGoesBackToMain() {
        HomeActivity home = AppHost.startToHome();
        // the first screen only records the system language
        assertEquals(systemLocale.toLanguageTag(), TDPreference.getLanguage(home));
        // After start-up the stored language matches the system's and the version table holds one
        // row.
        assertEquals(1, CommonDBHelper.getDataVersionItems(home).size());

        Locale.setDefault(Locale.JAPAN);
        AppHost.later(600);
        home.startAction(null);
        QuestionTypeActivity types = AppHost.next(home, QuestionTypeActivity.class);
        assertBackToMain(types);
        // Locale.JAPAN is stored as the tag ja-JP.
        assertEquals("ja-JP", TDPreference.getLanguage(types));
    }

    @Test
    public void listScreenChecksLanguageTooAndStartUpFetchesAgain() {
        AppHost.startToHome();
        Locale.setDefault(Locale.FRANCE);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertBackToMain(news);
        assertEquals("fr-FR", TDPreference.getLanguage(news));

        // back on MainActivity the emptied version table makes start-up fetch everything again
        TDDBHelper.clearAllNewsItem(news);
        AppHost.launch();
        assertEquals(1, CommonDBHelper.getDataVersionItems(news).size());
        assertEquals(2, TDDBHelper.getNewsList(news).size());
    }
}
