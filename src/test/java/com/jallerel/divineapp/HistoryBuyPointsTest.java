/*
 * Checks HistoryBuyPointsActivity's two-group expandable list. Group 0 holds purchases stored on
 * the device whose server check did not go through; group 1 holds the orders the server has
 * credited. The test credits one order on the server and saves a second only as a trading record.
 * It then taps the stored one so the screen sends it for checking, after which the balance covers
 * both orders and the record is gone.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.database.TradingRecord;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Purchase history, the stored unchecked purchases and the server's order list. */
@RunWith(RobolectricTestRunner.class)
public class HistoryBuyPointsTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    private static View row(ExpandableListView list, int group, int child) {
        // Turns a group and child into a flat list position, then into a child index, because
        // getChildAt counts only laid-out rows starting from the first visible one.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void storedPurchaseIsCheckedOnTapBesideTheServerOrders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BuyPointsTest.logIn(app);
        // an order the server credited earlier
        String creditedId = "GPA.history-" + System.nanoTime();
        Purchase credited = BuyPointsTest.paid(creditedId, "points_300");
        // Crediting this order directly makes it appear in the server's list as 300 points with
        // its price.
        TDApiHandler.checkStoreOrder(app, "points_300", creditedId, new JSONObject()
                .put("signed_data", new JSONObject(credited.getOriginalJson()))
                .put("signature", credited.getSignature()).toString());
        // a paid purchase whose check did not get through
        String keptId = "GPA.history-" + System.nanoTime();
        Purchase kept = BuyPointsTest.paid(keptId, "points_100");
        // Saved with title, product id, order id, purchase time, original JSON and signature but
        // with no server call, so its row shows the failed status.
        CommonDBHelper.saveTradingRecord(app, TradingRecord.createItem("100 Points", "points_100", keptId,
                kept.getPurchaseTime(), kept.getOriginalJson(), kept.getSignature()));

        HistoryBuyPointsActivity history = Robolectric.buildActivity(HistoryBuyPointsActivity.class).setup().get();
        AppHost.settle();
        ExpandableListView list = history.findViewById(R.id.listview);
        shadowOf(list).populateItems();

        View record = row(list, 0, 0);
        assertEquals("100 Points", text(record, R.id.item_title));
        assertEquals(history.getString(R.string.purchase_status_failed), text(record, R.id.item_status));
        View order = row(list, 1, 0);
        assertTrue(text(order, R.id.item_title).startsWith("Order TD"));
        assertEquals("300 points", text(order, R.id.item_point));
        assertEquals("Price: US$2.99", text(order, R.id.item_price));

        AppHost.later(600);
        // The click uses the same flat position as row(list, 0, 0), with id 0.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        list.performItemClick(record, flat, 0);
        AppHost.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The 300 points credited earlier plus the checked 100 give 400, which shows in the
        // success message and is saved to preferences, and the stored record is removed.
        assertEquals(history.getString(R.string.purchase_verify_success, "400"), shadowOf(dialog).getMessage().toString());
        assertEquals("400", TDPreference.getUserPoint(app));
        assertTrue(CommonDBHelper.getTradingRecords(app).isEmpty());
    }
}
