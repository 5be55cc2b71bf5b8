/*
 * Quest category that can be built from JSON, a database row or a Parcel. Its image exists in two
 * forms: JSON supplies imageUrl, a row supplies the parts of a FileInfo, and getImageInfo turns
 * imageUrl into a FileInfo on first use. Only imageInfo travels through a Parcel, so imageUrl is
 * not carried when an item is parcelled.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.welvenix.library.database.FileInfo;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class QuestCategory implements Parcelable {

    public static final Creator<QuestCategory> CREATOR = new Creator<QuestCategory>() {
        @Override
        public QuestCategory createFromParcel(Parcel source) {
            return new QuestCategory(source);
        }
        
        @Override
        public QuestCategory[] newArray(int size) {
            return new QuestCategory[size];
        }
    };
    
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("sort_index")
    public int sortIndex;
    @JsonProperty("title")
    public String title;
    @JsonProperty("image_url")
    public String imageUrl;
    /**
     * Not annotated, so JSON does not fill it; it is set from a row, from a Parcel, or lazily by
     * getImageInfo.
     */
    private FileInfo imageInfo;
    @JsonProperty("update_date")
    public String updateDate;

    private QuestCategory() {
    }

    public static QuestCategory createItem(Cursor cursor) {
        return new QuestCategory(cursor);
    }

    private QuestCategory(Cursor cursor) {
        itemId = cursor.getInt(0);
        sortIndex = cursor.getInt(1);
        title = cursor.getString(2);
        // Columns 3 and 4 become the FileInfo, and imageUrl stays null for items built from a row.
        imageInfo = FileInfo.createItem(cursor.getString(3), cursor.getString(4));
        updateDate = cursor.getString(5);
    }

    private QuestCategory(Parcel source) {
        itemId = source.readInt();
        sortIndex = source.readInt();
        title = source.readString();
        // Reads in write order, which puts updateDate before imageInfo, unlike the field order;
        // both methods must change together.
        updateDate = source.readString();
        imageInfo = source.readParcelable(FileInfo.class.getClassLoader());
    }

    public FileInfo getImageInfo() {
        // Builds the FileInfo from imageUrl on the first call and caches it.
        if (imageInfo == null) {
            imageInfo = FileInfo.createItem(imageUrl);
        }
        return imageInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemId);
        dest.writeInt(sortIndex);
        dest.writeString(title);
        dest.writeString(updateDate);
        // Writes imageInfo as it stands, which is null if getImageInfo has not yet been called on
        // a JSON-built item.
        dest.writeParcelable(imageInfo, flags);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

}
