/*
 * News item that can come from JSON, a database row or a Parcel, and can be written back to a
 * Parcel. The Parcel constructor and writeToParcel must keep the same field order, because Parcel
 * values are read back strictly in the order they were written.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class News implements Parcelable {

    /**
     * Required by Parcelable; the framework uses it to rebuild News objects and arrays from a
     * Parcel.
     */
    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }
        
        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
    
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("status")
    public int status;
    @JsonProperty("title")
    public String title;
    @JsonProperty("preview")
    public String preview;
    @JsonProperty("description")
    public String description;
    @JsonProperty("update_date")
    public String updateDate;

    private News() {
    }

    public static News createItem(Cursor cursor) {
        return new News(cursor);
    }
    private News(Cursor cursor) {
        // Columns are taken by position 0 to 5, so the query's column order must match these
        // assignments.
        itemId = cursor.getInt(0);
        status = cursor.getInt(1);
        title = cursor.getString(2);
        preview = cursor.getString(3);
        description = cursor.getString(4);
        updateDate = cursor.getString(5);
    }
    
    private News(Parcel source) {
        // Reads two ints and then four strings, the exact order writeToParcel uses; adding a field
        // means changing both methods.
        itemId = source.readInt();
        status = source.readInt();
        title = source.readString();
        preview = source.readString();
        description = source.readString();
        updateDate = source.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(status);
        dest.writeString(title);
        dest.writeString(preview);
        dest.writeString(description);
        dest.writeString(updateDate);
    }
    
    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }
}
