/*
 * Sub-category that points to a main category through mainCategoryId. It can be built from JSON, a
 * database row or a Parcel, and written back to a Parcel.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class QuestSubCategory implements Parcelable {

    public static final Creator<QuestSubCategory> CREATOR = new Creator<QuestSubCategory>() {
        @Override
        public QuestSubCategory createFromParcel(Parcel source) {
            return new QuestSubCategory(source);
        }
        
        @Override
        public QuestSubCategory[] newArray(int size) {
            return new QuestSubCategory[size];
        }
    };
    
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("sort_index")
    public int sortIndex;
    @JsonProperty("title")
    public String title;
    /**
     * The JSON key main_category supplies this int id.
     */
    @JsonProperty("main_category")
    public int mainCategoryId;
    @JsonProperty("update_date")
    public String updateDate;

    private QuestSubCategory() {
    }
    
    public static QuestSubCategory createItem(Cursor cursor) {
        return new QuestSubCategory(cursor);
    }

    private QuestSubCategory(Cursor cursor) {
        // Reads five columns by position, so the query must return them in this order.
        itemId = cursor.getInt(0);
        sortIndex = cursor.getInt(1);
        title = cursor.getString(2);
        mainCategoryId = cursor.getInt(3);
        updateDate = cursor.getString(4);
    }

    private QuestSubCategory(Parcel source) {
        // The order int, int, string, int, string must match writeToParcel; reading out of step
        // would shift every later value.
        itemId = source.readInt();
        sortIndex = source.readInt();
        title = source.readString();
        mainCategoryId = source.readInt();
        updateDate = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(sortIndex);
        dest.writeString(title);
        dest.writeInt(mainCategoryId);
        dest.writeString(updateDate);
    }
    
    @Override
    public int describeContents() {
        // No file descriptors are held, so the result is zero.
        return 0;
    }
}
