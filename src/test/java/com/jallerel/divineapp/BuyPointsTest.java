/*
 * Drives BuyPointsActivity against the host that AppHost starts and checks four things: the listed
 * store prices, that a paid purchase is first kept as a trading record and then credited once the
 * server accepts it, that a second credit of the same order is refused, and that logged-out
 * members cannot buy. logIn and paid are static so DrawCardTest and HistoryBuyPointsTest can reuse
 * them to make members and purchases.
 */
package com.jallerel.divineapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.model.AppHost;
import com.jallerel.divineapp.model.TDPreference;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.database.TradingRecord;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Buying points through the store and the server's check of a paid receipt. */
@RunWith(RobolectricTestRunner.class)
public class BuyPointsTest {
    /**
     * A billing result with response code OK; passing it to onPurchasesUpdated with a purchase
     * list makes the screen handle those purchases as paid.
     */
    private static final BillingResult PAID =
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    private Context app;

    @Before
    public void setUp() {
        AppHost.start();
        // app is the Robolectric application, used for database and preference reads that do not
        // need an open screen.
        app = RuntimeEnvironment.getApplication();
    }

    /** Registers a new member and keeps its token the way MemberActivity does. */
    static void logIn(Context context) throws Exception {
        // nanoTime makes each login id unique, so repeated calls in one run register separate
        // members with the same password.
        AppHost.signIn(context, "buy-" + System.nanoTime() + "@mail.example", "secret1");
    }

    /** A paid store purchase of the product, as Play Billing hands it over. */
    static Purchase paid(String orderId, String productId) throws Exception {
        // In Play Billing's purchase JSON, purchaseState 0 is the purchased state. The token and
        // signature are built from orderId, so every order gets its own pair.
        return new Purchase(new JSONObject().put("orderId", orderId).put("productId", productId)
                .put("purchaseTime", 1714550400000L).put("purchaseToken", "token-" + orderId)
                .put("purchaseState", 0).toString(), "signature-" + orderId);
    }

    private BuyPointsActivity open() {
        BuyPointsActivity buy = Robolectric.buildActivity(BuyPointsActivity.class).setup().get();
        // The screen settles before populateItems lays out the rows, so getChildAt returns filled
        // row views for the assertions.
        AppHost.settle();
        shadowOf(buy.getListView()).populateItems();
        return buy;
    }

    private static void tap(BuyPointsActivity buy, int position) {
        // Each tap in these tests is preceded by AppHost.later(600). The settle afterwards lets
        // the tap's effects finish before anything is asserted.
        AppHost.later(600);
        shadowOf(buy.getListView()).performItemClick(position);
        AppHost.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void storePricesAreListedAndAPaidPurchaseIsCredited() throws Exception {
        logIn(app);
        BuyPointsActivity buy = open();
        ListView list = buy.getListView();
        // Three products are listed, and rows 0 and 2 carry the cheapest and the dearest prices. A
        // newly registered member shows 0 points.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("100 Points", text(list.getChildAt(0), R.id.item_title));
        assertEquals("USD US$0.99", text(list.getChildAt(0), R.id.item_price));
        assertEquals("USD US$5.99", text(list.getChildAt(2), R.id.item_price));
        assertEquals("0", text(buy.getWindow().getDecorView(), R.id.user_point));

        // the stand-in store ends the flow as cancelled: nothing is saved or credited
        tap(buy, 0);
        assertTrue(CommonDBHelper.getTradingRecords(app).isEmpty());
        assertEquals("0", TDApiHandler.getUserPoint(app).point);

        String orderId = "GPA.buy-" + System.nanoTime();
        // Delivers a paid points_100 purchase the way the billing listener would. The record must
        // exist right after this call, before any settle.
        buy.onPurchasesUpdated(PAID, Collections.singletonList(paid(orderId, "points_100")));
        // kept until the server has checked it
        List<TradingRecord> records = CommonDBHelper.getTradingRecords(app);
        assertEquals(1, records.size());
        assertEquals(orderId, records.get(0).transactionId);
        assertEquals("100 Points", records.get(0).title);
        // Settling lets the server check finish: the balance goes from 0 to 100, the record is
        // removed and the screen's result becomes RESULT_OK.
        AppHost.settle();

        assertEquals("100", text(buy.getWindow().getDecorView(), R.id.user_point));
        assertEquals("100", TDPreference.getUserPoint(app));
        assertTrue(CommonDBHelper.getTradingRecords(app).isEmpty());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
    }

    @Test
    public void anOrderCreditedTwiceIsRefusedAndItsRecordKept() throws Exception {
        logIn(app);
        String orderId = "GPA.buy-" + System.nanoTime();
        Purchase purchase = paid(orderId, "points_300");
        // The receipt sent to the server is JSON with signed_data, the purchase's own JSON, and
        // signature. Crediting it directly puts the member at 300 before the screen opens.
        String receipt = new JSONObject().put("signed_data", new JSONObject(purchase.getOriginalJson()))
                .put("signature", purchase.getSignature()).toString();
        assertEquals("300", TDApiHandler.checkStoreOrder(app, "points_300", orderId, receipt).point);

        BuyPointsActivity buy = open();
        // Row 1 starts the store flow for the second product before the same, already credited
        // purchase is delivered again.
        tap(buy, 1);
        buy.onPurchasesUpdated(PAID, Collections.singletonList(purchase));
        AppHost.settle();

        // The server refuses the duplicate and its message is shown as an alert. The record stays
        // for a later check, the balance stays 300 and the result is RESULT_CANCELED.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Order " + orderId + " has already been credited.", shadowOf(alert).getMessage().toString());
        assertEquals(orderId, CommonDBHelper.getTradingRecords(app).get(0).transactionId);
        assertEquals("300", TDApiHandler.getUserPoint(app).point);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(buy).getResultCode());
    }

    @Test
    public void loggedOutMembersSeeTheNoticeAndCannotBuy() {
        // There is no logIn here. The products are still listed, but the notice replaces the point
        // count and a tap only shows the not_login message.
        BuyPointsActivity buy = open();
        assertEquals(3, buy.getListView().getAdapter().getCount());
        assertEquals(View.VISIBLE, buy.findViewById(R.id.notice_label).getVisibility());
        assertEquals(View.GONE, buy.findViewById(R.id.user_point).getVisibility());

        tap(buy, 0);
        assertEquals(buy.getString(R.string.not_login),
                AppHost.latestMessage());
    }
}
