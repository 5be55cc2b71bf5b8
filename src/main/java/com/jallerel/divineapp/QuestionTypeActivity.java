/*
 * Shows the top-level question categories as a grid of images. A tap leads either to the
 * category's sub-categories or straight to its questions. onCreate works out one square icon size
 * and a padding from the screen metrics, and getView uses them for every cell while loading each
 * category's image from its image info. onItemClick asks the database for the tapped category's
 * sub-categories to choose the next screen.
 */
package com.jallerel.divineapp;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvenix.library.common.ItemArrayListAdapter;
import com.welvenix.library.common.ItemArrayListCallback;
import com.jallerel.divineapp.common.QuestTypeImageView;
import com.jallerel.divineapp.common.TDBaseActivity;
import com.jallerel.divineapp.database.QuestCategory;
import com.jallerel.divineapp.database.QuestSubCategory;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDUICommon;

import java.util.ArrayList;

public class QuestionTypeActivity extends TDBaseActivity implements ItemArrayListCallback, AdapterView.OnItemClickListener {

    /*
        ====== Fields =======
     */

    private int iconWidth;
    private int iconHeight;
    private int padding;
    private ItemArrayListAdapter<QuestCategory> adapter;


    /*
        ====== Overrides =======
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize */

        setContentView(R.layout.activity_question_type);

        // 정사각형으로 만들어야 함..
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each icon is half the screen width on both sides. For example, a screen 1080 pixels wide
        // gives 540 by 540.
        iconWidth = iconHeight = metrics.widthPixels >> 1;
        // 20 dp converted to pixels and rounded, so density 3.0 gives 60. It is used as the top
        // and bottom padding of each cell.
        padding = Math.round(20 * metrics.density);

        ArrayList<QuestCategory> itemList = TDDBHelper.getCategoryList(this);
        adapter = new ItemArrayListAdapter<QuestCategory>(this, itemList, this);
        adapter.setNotifyOnChange(false);

        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle1Image(this);
        showMemberButton();

        GridView gridview = findViewById(R.id.gridview);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(this);
    }

    /*
       ====== Implements for ArrayListAdapter =======
    */

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        // New cells are created in code, not inflated. A recycled cell keeps its scale type and
        // padding and only gets a new image.
        if (v == null) {
            QuestTypeImageView iv = new QuestTypeImageView(getContext());
            v = iv;
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            iv.setPadding(0, padding, 0, padding);
        }

        QuestCategory item = adapter.getItem(position);
        // The image is reloaded on every call, including for recycled cells, at the square size
        // computed in onCreate.
        TDUICommon.setImageBitmapFromUrl(v, item.getImageInfo(), iconWidth, iconHeight);

        return v;
    }

    /*
        ====== Implements for GridView ======
     */

    @Override
    public void onItemClick(AdapterView<?> parent,final View view, final int position, final long id) {
        if (TDCommon.isClickExecutable()) {
            final QuestCategory qc = adapter.getItem(position);

            ArrayList<QuestSubCategory> itemList = TDDBHelper.getSubCategoryList(this, qc.itemId);

            // An empty sub-category list means the category holds questions directly, so the
            // QuestCategory itself is passed to QuestionListActivity.
            if (itemList.size() > 0) {
                TDUICommon.startActivity(this, QuestionSubTypeActivity.class, itemList);
            } else {
                TDUICommon.startActivity(this, QuestionListActivity.class, qc);
            }
        }
    }
}
