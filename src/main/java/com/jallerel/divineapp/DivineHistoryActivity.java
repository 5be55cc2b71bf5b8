/*
 * Lists the user's past readings fetched from the server. onCreate wires the adapter to the list
 * field and starts a single fetch, whose callback refills that list. Tapping a row opens
 * DrawCardActivity with the chosen entry in a Bundle as a Parcelable under "history_item".
 */
package com.jallerel.divineapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvenix.library.api.ServerConnectCallback;
import com.welvenix.library.common.ItemArrayListAdapter;
import com.welvenix.library.common.ItemArrayListCallback;
import com.welvenix.library.common.ViewHolder;
import com.jallerel.divineapp.api.QuestionHistoryList;
import com.jallerel.divineapp.api.TDApiHandler;
import com.jallerel.divineapp.common.TDBaseListActivity;
import com.jallerel.divineapp.database.QuestionHistory;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDUICommon;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DivineHistoryActivity extends TDBaseListActivity implements ItemArrayListCallback {
  /**
   * The same list object backs the adapter, so changes made to it in the callback appear once
   * notifyDataSetChanged runs.
   */
  private final ArrayList<QuestionHistory> list = new ArrayList<>();
  private ItemArrayListAdapter<QuestionHistory> adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_divine_history);
    TDUICommon.setMainBGImage(this);
    TDUICommon.setBannerTitle13Image(this);

    showMemberButton();
    adapter = new ItemArrayListAdapter<>(this, list, this);
    // Automatic notify is off, so the list redraws once, after the callback has cleared and
    // refilled it.
    adapter.setNotifyOnChange(false);
    setListAdapter(adapter);

    // The history is fetched once per creation; nothing on this screen fetches it again.
    launchServerCommunication(getUserScriptListOnlineCallback);
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    if( TDCommon.isClickExecutable() ) {
      Bundle data = new Bundle();
      // The item must be Parcelable to travel in the Bundle to the next screen.
      data.putParcelable("history_item", adapter.getItem(position));

      TDUICommon.startActivity(this, DrawCardActivity.class, data);
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;

    if( convertView == null ) {
      convertView = LayoutInflater.from(this).inflate(
        R.layout.item_divine_history, parent, false);
      viewHolder = new ViewHolder();
      viewHolder.fetchView(convertView, R.id.item_title);
      viewHolder.fetchView(convertView, R.id.item_price);
      viewHolder.fetchView(convertView, R.id.item_date);
      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    QuestionHistory item = adapter.getItem(position);
    viewHolder.setText(R.id.item_title, item.title);
    viewHolder.setText(R.id.item_price, R.string.divine_history_point, item.point);
    viewHolder.setText(R.id.item_date, item.date);

    return convertView;
  }

  private final ServerConnectCallback getUserScriptListOnlineCallback = new ServerConnectCallback() {
    @Override
    public void doActionOnPreExecute() {
      showLoadingDialog();
    }

    @Override
    public void doActionInBackground() throws IOException, JSONException {
      serverData = TDApiHandler.userScriptListOnline(getContext(), 0);
    }

    @Override
    public void doActionOnPostExecuted(int errorCode) {
      hideLoadingDialog();

      if( hasConnectionException(errorCode) ) {
        showExceptionDialog(errorCode);
      } else if( serverData.isSessionInvalid() ) {
        showLogoutDialog();
      } else if( serverData.isResultCodeError() ) {
        showAPIErrorMessage(serverData);
      } else {
        QuestionHistoryList historyListData = (QuestionHistoryList) serverData;
        // Clearing first keeps a repeat fetch from duplicating rows. A zero total leaves the list
        // empty, and it is still redrawn so stale rows disappear.
        list.clear();
        if( historyListData.listTotal > 0 ) {
          list.addAll(historyListData.list);
        }
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void doActionOnCancelled() {
    }
  };
}
