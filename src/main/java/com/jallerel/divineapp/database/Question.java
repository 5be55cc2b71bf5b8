/*
 * Question record that can be built from JSON, a database row or a Parcel, and written back to a
 * Parcel. Each source fills the same seven fields, and both the cursor and Parcel paths depend on
 * a fixed field order.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class Question implements Parcelable {

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel source) {
            return new Question(source);
        }
        
        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };
    
    @JsonProperty("id")
    public int itemId;
    /**
     * category_id ties the question to a category by id.
     */
    @JsonProperty("category_id")
    public int categoryId;
    @JsonProperty("status")
    public int status;
    @JsonProperty("sort_index")
    public int sortIndex;
    @JsonProperty("title")
    public String title;
    /**
     * The price is kept as a string, as received, not as a number.
     */
    @JsonProperty("price")
    public String price;
    @JsonProperty("update_date")
    public String updateDate;

    private Question() {
    }

    public static Question createItem(Cursor cursor) {
        return new Question(cursor);
    }
    private Question(Cursor cursor) {
        // Reads seven columns by position 0 to 6; a query with a different column order would put
        // values into the wrong fields.
        itemId = cursor.getInt(0);
        categoryId = cursor.getInt(1);
        status = cursor.getInt(2);
        sortIndex = cursor.getInt(3);
        title = cursor.getString(4);
        price = cursor.getString(5);
        updateDate = cursor.getString(6);
    }
    
    private Question(Parcel source) {
        // Reads four ints and then three strings, the same sequence writeToParcel uses; a change
        // to one must be mirrored in the other.
        itemId = source.readInt();
        categoryId = source.readInt();
        status = source.readInt();
        sortIndex = source.readInt();
        title = source.readString();
        price = source.readString();
        updateDate = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(categoryId);
        dest.writeInt(status);
        dest.writeInt(sortIndex);
        dest.writeString(title);
        dest.writeString(price);
        dest.writeString(updateDate);
    }
    
    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

}
