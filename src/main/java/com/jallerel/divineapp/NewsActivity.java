/*
 * Shows news entries from the local database as a list of titles and opens a detail screen for the
 * tapped entry. onCreate loads the list once and gives it to an ItemArrayListAdapter with this
 * activity as its callback, so the adapter builds each row through getView. A tap takes the
 * adapter item at that position and passes it to NewsDetailActivity.
 */
package com.jallerel.divineapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvenix.library.common.ItemArrayListAdapter;
import com.welvenix.library.common.ItemArrayListCallback;
import com.welvenix.library.common.ViewHolder;
import com.jallerel.divineapp.common.TDBaseListActivity;
import com.jallerel.divineapp.database.News;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDUICommon;

import java.util.ArrayList;

public class NewsActivity extends TDBaseListActivity implements ItemArrayListCallback {

    /*
       ====== Fields ======
    */

    private ItemArrayListAdapter<News> adapter;

    /*
       ====== Overrides ======
    */

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize */

        setContentView(R.layout.activity_news);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle10Image(this);

        ArrayList<News> itemList = TDDBHelper.getNewsList(this);
        adapter = new ItemArrayListAdapter<News>(this, itemList, this);
        // Automatic change notification is turned off. The list is loaded once here and this
        // activity never changes it.
        adapter.setNotifyOnChange(false);

        setListAdapter(adapter);
    }

    /*
       ====== Implements for ListActivity =======
    */

    @Override
    public void onListItemClick(ListView listView, View itemView, int position, long id) {
        // When TDCommon.isClickExecutable returns false, the tap is ignored and no screen opens.
        if (TDCommon.isClickExecutable()) {
            News item = adapter.getItem(position);
            TDUICommon.startActivity(this, NewsDetailActivity.class, item);
        }
    }

    /*
       ====== Implements for ArrayListAdapter =======
    */

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means no row is being recycled, so the layout is inflated and its title view
        // is cached in a ViewHolder stored as the tag. A recycled row reuses that holder and only
        // gets new text.
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.fetchView(v, R.id.item_title);

            v.setTag(viewHolder);
        } else viewHolder = (ViewHolder)v.getTag();

        News item = adapter.getItem(position);

        viewHolder.setText(R.id.item_title, item.title);

        return v;
    }
}
