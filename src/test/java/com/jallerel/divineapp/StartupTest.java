package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.AppHost;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: start-up checks the version, fetches the server data into SQLite and opens Home. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void startUpFetchesDataAndOpensHome() {
        HomeActivity home = AppHost.startToHome();
        assertNotNull(TDDBHelper.getAppInfoItem(home, 1));
        assertEquals(4, TDDBHelper.getCategoryList(home).size());
        assertEquals(2, TDDBHelper.getQuestionList(home, 2).size());
        assertEquals(3, TDDBHelper.getProductList(home).size());
        assertEquals(2, TDDBHelper.getNewsList(home).size());
        // each card's image is downloaded with the fetch
        assertTrue(new File(TDDBHelper.getDivineCardItem(home, 3, 22).getImageInfo().filePath).isFile());
        assertTrue(home.findViewById(R.id.layout_top_news).isShown());
    }
}
