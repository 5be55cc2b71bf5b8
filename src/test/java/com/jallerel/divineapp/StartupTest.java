/*
 * Exercises start-up against the stub server's catalogue: the version check in MainActivity, the
 * data fetch that FetchServerDataService stores in SQLite, and the move on to Home. Tests edit the
 * shared catalogue in place to ask for an update, serve unreadable data or move the data
 * timestamp. For that reason setUp keeps a deep copy and the @After method puts it back.
 * AppHost.launch runs MainActivity, moves past the launch screen and feeds started services to one
 * service instance. Each test then reads the dialogs, the started intents and the database.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.stubserver.StubApiServer;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.database.DataVersion;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up checks the version, fetches the server data into SQLite and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    /**
     * Must be a deep copy: a plain reference would change along with the edits and restore
     * nothing.
     */
    private ObjectNode savedCatalogue;

    @Before
    public void setUp() {
        AppHost.start();
        savedCatalogue = StubApiServer.catalogue().deepCopy();
    }

    @After
    public void restoreCatalogue() {
        // Empties the shared catalogue and copies the saved fields back into that same object, so
        // the stub server keeps serving it.
        StubApiServer.catalogue().removeAll().setAll(savedCatalogue);
    }

    @Test
    public void startUpFetchesDataAndOpensHome() {
        HomeActivity home = AppHost.startToHome();
        assertNotNull(TDDBHelper.getAppInfoItem(home, 1));
        // The counts are those of the stub catalogue's fixture data; changing that data means
        // changing these numbers.
        assertEquals(4, TDDBHelper.getCategoryList(home).size());
        assertEquals(2, TDDBHelper.getQuestionList(home, 2).size());
        assertEquals(3, TDDBHelper.getProductList(home).size());
        assertEquals(2, TDDBHelper.getNewsList(home).size());
        // each card's image is downloaded with the fetch
        assertTrue(new File(TDDBHelper.getDivineCardItem(home, 3, 22).getImageInfo().filePath).isFile());
        assertTrue(home.findViewById(R.id.layout_top_news).isShown());
    }

    @Test
    public void mandatoryUpdateOpensTheStoreAndFinishes() {
        // A higher store version marked mandatory gives a dialog whose negative button is hidden,
        // so the only way on is the store.
        StubApiServer.catalogue().put("store_version", "1.2.7").put("store_mandatory", true);
        MainActivity main = AppHost.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_mandatory_update), shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jallerel.divineapp", store.getDataString());
        assertTrue(main.isFinishing());
        // no data fetch was started
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void optionalUpdateCanContinueToHome() {
        // A newer store version without the mandatory flag gives the optional dialog, whose
        // negative button continues.
        StubApiServer.catalogue().put("store_version", "1.3");
        MainActivity main = AppHost.launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.main_not_mandatory_update), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        // The continue button only starts the service. launch() drained the started-service queue
        // before the dialog was answered, so this intent is handled only when it is served here.
        AppHost.serveStartedServices();

        HomeActivity home = AppHost.next(main, HomeActivity.class);
        assertEquals(4, TDDBHelper.getCategoryList(home).size());
        assertTrue(main.isFinishing());
    }

    @Test
    public void fetchFailureEndsTheFirstEntryOnlyAndLaterEntriesGoHome() {
        // an app info row the app cannot read makes the data fetch fail
        StubApiServer.catalogue().putArray("app_info").addObject().put("id", "not a number");
        MainActivity first = AppHost.launch().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(first.getString(R.string.update_failure), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(first.isFinishing());
        // A failed fetch on the first entry starts no Home screen.
        assertNull(shadowOf(first).getNextStartedActivity());

        // Marks the app as entered; the unreadable app_info row is still served, yet this launch
        // starts Home and finishes.
        TDPreference.setAppEntered(first);
        MainActivity later = AppHost.launch().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void dataIsFetchedAgainOnlyForANewerServerTimestamp() {
        // Each launch() below is a new start-up that reads and writes the same app database.
        Context app = RuntimeEnvironment.getApplication();
        ObjectNode catalogue = StubApiServer.catalogue();
        // The stored version row must end up holding this value.
        long timestamp = catalogue.path("data_timestamp").asLong();

        // empty version table: everything is fetched and the "all" row stored
        AppHost.launch();
        List<DataVersion> versions = CommonDBHelper.getDataVersionItems(app);
        // The whole data set is tracked by one row, named all, that holds the server's timestamp.
        assertEquals(1, versions.size());
        assertEquals("all", versions.get(0).name);
        assertEquals(timestamp, versions.get(0).timestamp);
        assertEquals("Board", TDDBHelper.getAppInfoItem(app, 1).title);

        // same timestamp: a changed server value is not read
        ((ObjectNode) catalogue.get("app_info").get(0)).put("title", "Board v2");
        // The timestamp equals the stored one, so the changed title stays unread and the old one
        // remains.
        AppHost.launch();
        assertEquals("Board", TDDBHelper.getAppInfoItem(app, 1).title);

        // newer timestamp: fetched again and the row moves on
        catalogue.put("data_timestamp", timestamp + 60);
        AppHost.launch();
        assertEquals("Board v2", TDDBHelper.getAppInfoItem(app, 1).title);
        versions = CommonDBHelper.getDataVersionItems(app);
        assertEquals(1, versions.size());
        assertEquals(timestamp + 60, versions.get(0).timestamp);
    }
}
