/*
 * Lists the questions of one category or sub-category with their point prices, and on a tap
 * decides whether the user may open the card draw screen. onStart refreshes the daily free
 * allowance held in freeRestPoint and shows it next to the user's points. onListItemClick uses
 * that value and the stored points to open DrawCardActivity or to offer login or a point purchase.
 * When one of those screens returns RESULT_OK, onActivityResult opens the draw for the question
 * saved in selectedItem.
 */
package com.jallerel.divineapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welvenix.library.common.DialogHandler;
import com.welvenix.library.common.ItemArrayListAdapter;
import com.welvenix.library.common.ItemArrayListCallback;
import com.welvenix.library.common.ViewHolder;
import com.jallerel.divineapp.common.TDBaseListActivity;
import com.jallerel.divineapp.database.QuestCategory;
import com.jallerel.divineapp.database.QuestSubCategory;
import com.jallerel.divineapp.database.Question;
import com.jallerel.divineapp.database.TDDBHelper;
import com.jallerel.divineapp.model.TDCommon;
import com.jallerel.divineapp.model.TDPreference;
import com.jallerel.divineapp.model.TDUICommon;

import java.util.ArrayList;

public class QuestionListActivity extends TDBaseListActivity implements ItemArrayListCallback {

    /*
        ====== Fields =======
     */

    private ItemArrayListAdapter<Question> adapter;
    /**
     * The question tapped last. It is kept so that onActivityResult can go on to the draw after a
     * login or a purchase.
     */
    private Question selectedItem;
    /**
     * Free points left today, set in onStart. It is only read when the user has a token.
     */
    private int freeRestPoint;


    /*
        ====== Overrides =======
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Initialize */

        setContentView(R.layout.activity_question_list);

        Parcelable item = getIntent().getExtras().getParcelable("item");
        // The extra may be a QuestCategory or a QuestSubCategory, and both carry an itemId. Any
        // other type gives category 0.
        int category = item instanceof QuestCategory ? ((QuestCategory)item).itemId :
                            item instanceof QuestSubCategory ? ((QuestSubCategory)item).itemId : 0;

        // This viewHolder is the inherited field, not the local one in getView. It caches the
        // notice label so onStart can fill it in.
        viewHolder.fetchView(this, R.id.notice_label);
        TDUICommon.setMainBGImage(this);
        TDUICommon.setBannerTitle2Image(this);
        showMemberButton();

        ArrayList<Question> itemList = TDDBHelper.getQuestionList(this, category);
        adapter = new ItemArrayListAdapter<Question>(this, itemList, this);
        adapter.setNotifyOnChange(false);

        setListAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        /* Free-level Point */

        if(TDPreference.hasToken(this)) {
            String freeDate = TDPreference.freeDate(this);
            String today = TDCommon.getCurrentTime("yyyy-MM-dd");
            // Zero-padded yyyy-MM-dd strings sort in date order, so a positive compareTo means the
            // stored free date is an earlier day. In that case the date moves forward and the free
            // points reset to the maximum, once per day.
            if(today.compareTo(freeDate) > 0) {
                TDPreference.saveFreeDate(this, today);

                int freePoint = TDPreference.freeMaxPoint(this);
                TDPreference.saveFreeRestPoint(this, freePoint);

                freeRestPoint = freePoint;
            } else freeRestPoint = TDPreference.freeRestPoint(this);

            viewHolder.setText(R.id.notice_label, R.string.point_notice_text, freeRestPoint, TDPreference.getUserPoint(this));
        } else viewHolder.setText(R.id.notice_label, R.string.not_login);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so a successful return from either MemberActivity (request
        // 1) or BuyPointsActivity (request 2) goes on to the draw for selectedItem.
        if(resultCode == RESULT_OK && selectedItem != null) {
            TDUICommon.startActivity(getContext(), DrawCardActivity.class, selectedItem);
        }
    }

    /*
        ====== Implements for ListActivity =======
     */

    @Override
    public void onListItemClick(ListView listView, View itemView, int position, long id) {
        if (TDCommon.isClickExecutable()) {
            selectedItem = adapter.getItem(position);

            if(TDPreference.hasToken(this)) {
                // Both point values are stored as strings and parsed here. For example,
                // freeRestPoint 0 with user points "30" and price "50" fails both tests and shows
                // the buy-points dialog. Any free point left opens the draw whatever the price.
                if (freeRestPoint > 0 || Integer.parseInt(TDPreference.getUserPoint(this)) >= Integer.parseInt(selectedItem.price)) {
                    TDUICommon.startActivity(this, DrawCardActivity.class, selectedItem);
                } else {
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        TDUICommon.startActivityForResult(getActivity(), BuyPointsActivity.class, 2);
                    };
                    showDialog(DialogHandler.createAlertDialog(this, R.string.notice_point, listener));
                }
            } else {
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    TDUICommon.startActivityForResult(getActivity(), MemberActivity.class, 1); };

                // Without a token, the login prompt is shown with the daily free maximum filled
                // into its message.
                showDialog(DialogHandler.createAlertDialog(this, TDUICommon.getString(getContext(), R.string.notice_login, TDPreference.freeMaxPoint(getContext())), listener));
            }
        }
    }

    /*
       ====== Implements for ArrayListAdapter =======
    */

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.item_question, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.fetchView(v, R.id.item_title);
            viewHolder.fetchView(v, R.id.item_price);

            v.setTag(viewHolder);
        } else viewHolder = (ViewHolder)v.getTag();

        Question item = adapter.getItem(position);

        viewHolder.setText(R.id.item_title, item.title);
        // The price is formatted through a string resource, so the row shows it with the point
        // wording instead of the bare number.
        viewHolder.setText(R.id.item_price, R.string.question_item_point, item.price);

        return v;
    }
}
