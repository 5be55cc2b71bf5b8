/*
 * Shows the member menu. Its titles and click targets depend on whether a token is stored in
 * preferences. loadTableList refills the adapter from one of two string arrays. The list is
 * reloaded when the shared TDCommon.isNeedReload flag is set at onStart, after any started
 * activity returns RESULT_OK, and after a confirmed logout. onListItemClick maps list positions to
 * actions, so each string array's order must match its switch.
 */
package com.jallerel.divineapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.common.ItemArrayListAdapter;
import com.welvenix.library.common.ItemArrayListCallback;
import com.welvenix.library.common.ViewHolder;
import com.jallerel.divineapp.common.TDBaseListActivity;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberFunctionActivity extends TDBaseListActivity implements ItemArrayListCallback {

    /**
     * Holds the menu titles; getView reads each row's text from it.
     */
    private ItemArrayListAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_function);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle5Image(this);

        adapter = new ItemArrayListAdapter<>(this, new ArrayList<>(), this);
        // With automatic notification off, clear and addAll do not refresh the list. Each reload
        // after setup is followed by an explicit notifyDataSetChanged.
        adapter.setNotifyOnChange(false);
        loadTableList();
        setListAdapter(adapter);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The flag is cleared before reloading, so one request causes one reload.
        if (TDCommon.isNeedReload) {
            TDCommon.isNeedReload = false;
            loadTableList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so RESULT_OK from any started activity triggers a
        // reload. MemberActivity returns it after a successful sign-in.
        if (resultCode == RESULT_OK) {
            loadTableList();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        if (TDCommon.isClickExecutable()) {
            // The token check picks which position mapping applies. It has to agree with the title
            // array loadTableList chose, or a row would open a different action than its label.
            if (TDPreference.hasToken(this)) {
                switch (position) {
                    case 0:
                        TDUICommon.startActivity(this, NewsActivity.class);
                        break;
                    case 1:
                        TDUICommon.startActivity(this, BuyPointsActivity.class);
                        break;
                    case 2:
                        TDUICommon.startActivity(this, HistoryBuyPointsActivity.class);
                        break;
                    case 3:
                        TDUICommon.startActivity(this, DivineHistoryActivity.class);
                        break;
                    case 4:
                        TDUICommon.startActivity(this, MemberEditActivity.class);
                        break;
                    case 5:
                        TDUICommon.startActivity(this, ChangePWActivity.class);
                        break;
                    case 6:
                        sendEmail();
                        break;
                    case 7: {
                        Dialog.OnClickListener listener = (DialogInterface dialog, int which) -> {
                            // Removing the token and reloading swaps in the logged-out titles,
                            // which also switches the click mapping.
                            TDPreference.removeToken(getActivity());
                            loadTableList();
                            adapter.notifyDataSetChanged();
                        };
                        Dialog dialog = DialogHandler.createAlertDialog(this, R.string.global_logout, listener, null);
                        showDialog(dialog);
                        break;
                    }

                    default:
                        break;
                }
            } else {
                switch (position) {
                    case 0:
                        TDUICommon.startActivity(this, NewsActivity.class);
                        break;
                    case 1:
                        TDUICommon.startActivity(this, BuyPointsActivity.class);
                        break;
                    case 2:
                        sendEmail();
                        break;
                    case 3:
                        // Started for a result so that a successful sign-in comes back through
                        // onActivityResult and refreshes the menu.
                        TDUICommon.startActivityForResult(this, MemberActivity.class, 1);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // +++++++++++++++++++++++++++++++
    // +   ItemArrayListCallback
    // +++++++++++++++++++++++++++++++

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // A new row is inflated and tagged with its ViewHolder only when no recycled view is
        // passed in; recycled rows reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_function, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.fetchView(convertView, R.id.item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.setText(R.id.item_title, adapter.getItem(position));

        return convertView;
    }

    // +++++++++++++++++++++++++++++++
    // +   Private Methods
    // +++++++++++++++++++++++++++++++

    private void loadTableList()
    {
        String[] titles;
        // A stored token selects the logged-in title array; otherwise the logged-out one is used.
        if (TDPreference.hasToken(this)) {
            titles = TDUICommon.getStringArray(this, R.array.member_functions);
        } else {
            titles = TDUICommon.getStringArray(this, R.array.member_functions_logout);
        }
        adapter.clear();
        adapter.addAll(Arrays.asList(titles));
    }

    private void sendEmail()
    {
        // Opens an email to the support address with the contact_us_title subject and an empty
        // body.
        TDUICommon.sendEmail(this, "support@mail.example",
                             getString(R.string.contact_us_title), "");
    }
}
