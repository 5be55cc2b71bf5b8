/*
 * Lists the sub-categories passed in the intent and opens QuestionListActivity for the tapped one.
 * The list comes from the intent's "list" extra rather than from the database. The adapter builds
 * each title row through getView using a cached ViewHolder.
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
import com.jallerel.divineapp.database.QuestSubCategory;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDUICommon;

import java.util.ArrayList;

public class QuestionSubTypeActivity extends TDBaseListActivity implements ItemArrayListCallback  {

    /*
        ====== Fields =======
     */

    private ItemArrayListAdapter<QuestSubCategory> adapter;


    /*
        ====== Overrides ======
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize */

        setContentView(R.layout.activity_question_sub_type);

        // The caller puts the sub-category list under the key "list", and it is shown as given, in
        // that order.
        ArrayList<QuestSubCategory> itemList = getIntent().getExtras().getParcelableArrayList("list");

        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle2Image(this);
        showMemberButton();

        adapter = new ItemArrayListAdapter<QuestSubCategory>(this, itemList, this);
        // Change notification is off because this activity never modifies the passed list.
        adapter.setNotifyOnChange(false);

        setListAdapter(adapter);
    }

    /*
        ====== Implements for ListActivity =======
     */

    @Override
    public void onListItemClick(ListView listView, View itemView, int position, long id) {
        if (TDCommon.isClickExecutable()) {
            // The tapped QuestSubCategory is forwarded as is, and QuestionListActivity uses its
            // itemId as the question category.
            TDUICommon.startActivity(this, QuestionListActivity.class, adapter.getItem(position));
        }
    }

    /*
       ====== Implements for ArrayListAdapter =======
    */

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        // Each row is inflated once and its title view is cached in the tag. Recycled rows only
        // get new text.
        if (v == null) {
            v = LayoutInflater.from(this).inflate(R.layout.item_sub_type, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.fetchView(v, R.id.item_title);

            v.setTag(viewHolder);
        } else viewHolder = (ViewHolder)v.getTag();

        QuestSubCategory item = adapter.getItem(position);

        viewHolder.setText(R.id.item_title, item.title);

        return v;
    }
}
