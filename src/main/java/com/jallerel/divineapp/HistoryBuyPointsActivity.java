/*
 * Shows a purchase history screen with two sections in one expandable list. Group 0 holds trading
 * records read from the local database and labelled as failed. Group 1 holds bought history
 * fetched from the server. onCreate loads the local records once and starts the history request,
 * whose result refills boughtList and refreshes the list. Tapping a group 0 row stores it in
 * record and starts checkStoreOrderCallback. That callback sends the record's signed data for
 * verification and, on success, saves the returned points and deletes the record from the
 * database.
 */
package com.jallerel.divineapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.common.ItemExpandableListAdapter;
import com.welvenix.library.common.ItemExpandableListCallback;
import com.welvenix.library.database.CommonDBHelper;
import com.welvenix.library.database.TradingRecord;
import com.jallerel.divineapp.api.BoughtHistoryList;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.api.UserPoint;
import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.database.BoughtHistory;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryBuyPointsActivity extends TDBaseActivity implements
        ItemExpandableListCallback,
        ExpandableListView.OnChildClickListener {

    /**
     * Children of group 0, filled once in onCreate from CommonDBHelper and not changed afterwards
     * in this class.
     */
    private final ArrayList<TradingRecord> tradeList = new ArrayList<>();
    /**
     * Children of group 1, replaced by each successful history response.
     */
    private final ArrayList<BoughtHistory> boughtList = new ArrayList<>();
    /**
     * Set by onChildClick just before checkStoreOrderCallback is launched, whose background step
     * reads it, so it must be assigned before that launch.
     */
    private TradingRecord record;
    private final ServerConnectCallback getBoughtHistoryListCallback = new ServerConnectCallback() {

        @Override
        public void doActionOnPreExecute() {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException {
            // The response is kept in serverData so the post-execute step can check it and cast
            // it.
            serverData = TDApiHandler.userOrderList(getContext(), 0);
        }

        @Override
        public void doActionOnPostExecuted(int errorCode) {
            hideLoadingDialog();
            // The checks run in order, and serverData is cast to BoughtHistoryList only after the
            // connection, session and result-code checks all pass.
            if (hasConnectionException(errorCode))
                showExceptionDialog(errorCode);
            else if (serverData.isSessionInvalid())
                showLogoutDialog();
            else if (serverData.isResultCodeError())
                showAPIErrorMessage(serverData);
            else {
                BoughtHistoryList result = (BoughtHistoryList) serverData;
                // Clearing first keeps a repeated load from stacking duplicates, and when
                // listTotal is 0 the section stays empty whatever result.list holds.
                boughtList.clear();
                if (result.listTotal > 0)
                    boughtList.addAll(result.list);
                viewHolder.notifyDataSetChanged(R.id.listview);
            }
        }

        @Override
        public void doActionOnCancelled() {
        }

    };
    private final ServerConnectCallback checkStoreOrderCallback = new ServerConnectCallback() {

        @Override
        public void doActionOnPreExecute() {
            showLoadingDialog();
        }

        @Override
        public void doActionInBackground() throws IOException, JSONException {
            // Builds {"signed_data": <originalJson parsed as an object>, "signature": signature}.
            // Parsing embeds the purchase data as nested JSON rather than as an escaped string,
            // and a malformed originalJson throws JSONException here.
            String signedOrder = new JSONObject()
                    .put("signed_data", new JSONObject(record.originalJson))
                    .put("signature", record.signature)
                    .toString();
            serverData = TDApiHandler.checkStoreOrder(getContext(), record.productId, record.transactionId, signedOrder);
        }

        @Override
        public void doActionOnPostExecuted(int errorCode) {
            hideLoadingDialog();
            // A connection failure shows a dedicated internet-required alert instead of the
            // generic exception dialog used for the history request.
            if (hasConnectionException(errorCode))
                showDialog(DialogHandler.createAlertDialog(getContext(), R.string.store_order_need_internet, null));
            else if (serverData.isSessionInvalid())
                showLogoutDialog();
            else if (serverData.isResultCodeError())
                showAPIErrorMessage(serverData);
            else {
                // The server's point balance is stored before the record is removed, so the next
                // onCreate, which rereads the database, no longer lists this purchase.
                UserPoint userPoint = (UserPoint) serverData;
                TDPreference.saveUserPoint(getContext(), userPoint.point);
                CommonDBHelper.removeTradingRecord(getContext(), record);
                String message = TDUICommon.getString(getContext(), R.string.purchase_verify_success, userPoint.point);
                showDialog(DialogHandler.createDialog(getContext(), message, null));
            }
        }

        @Override
        public void doActionOnCancelled() {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_buy_points);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle12Image(this);
        viewHolder.fetchView(this, R.id.listview);
        viewHolder.setAdapter(R.id.listview, new ItemExpandableListAdapter(this));
        viewHolder.setOnChildClickListener(R.id.listview, this);
        tradeList.addAll(CommonDBHelper.getTradingRecords(this));
        launchServerCommunication(getBoughtHistoryListCallback);
    }

    @Override
    public int getGroupCount() {
        // There are always two groups: 0 for local trading records and 1 for server history.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        switch (groupPosition) {
        case 0:
            return tradeList.size();
        case 1:
            return boughtList.size();
        }
        // Any other group position reports no children.
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups and children carry no objects; the views are built directly from the lists by
        // position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View layout = convertView;
        if (layout == null)
            layout = new View(this);
        // groups have no header and always stay expanded
        if (!isExpanded)
            ((ExpandableListView) parent).expandGroup(groupPosition);
        return layout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // convertView is returned as-is only for a group other than 0 or 1, which getGroupCount
        // never yields; both real groups inflate a fresh row on every call.
        View layout = convertView;
        if (groupPosition == 0) {
            TradingRecord item = tradeList.get(childPosition);
            layout = LayoutInflater.from(this).inflate(R.layout.item_trading, parent, false);
            ((TextView) layout.findViewById(R.id.item_title)).setText(item.title);
            ((TextView) layout.findViewById(R.id.item_date)).setText(item.date);
            ((TextView) layout.findViewById(R.id.item_status)).setText(R.string.purchase_status_failed);
        } else if (groupPosition == 1) {
            BoughtHistory item = boughtList.get(childPosition);
            layout = LayoutInflater.from(this).inflate(R.layout.item_buy_history, parent, false);
            ((TextView) layout.findViewById(R.id.item_title)).setText(TDUICommon.getString(this, R.string.buy_history_title_order_no, item.orderNo));
            ((TextView) layout.findViewById(R.id.item_point)).setText(TDUICommon.getString(this, R.string.buy_history_title_point, item.point));
            ((TextView) layout.findViewById(R.id.item_price)).setText(TDUICommon.getString(this, R.string.history_buy_title_price, item.price));
            ((TextView) layout.findViewById(R.id.item_date)).setText(item.date);
        }
        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Only group 0 rows are selectable, matching the only group that onChildClick acts on.
        return (groupPosition == 0);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only a group 0 tap that passes isClickExecutable starts verification. Returning true
        // consumes every child click, including ignored ones.
        if (TDCommon.isClickExecutable() && groupPosition == 0) {
            record = tradeList.get(childPosition);
            launchServerCommunication(checkStoreOrderCallback);
        }
        return true;
    }

}
