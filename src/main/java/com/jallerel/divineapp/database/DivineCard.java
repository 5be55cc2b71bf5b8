/*
 * Card record built from JSON or from a database row. The two paths store the image differently:
 * JSON fills imageUrl, while a row builds imageInfo directly, and getImageInfo serves both.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;

import com.welvenix.library.database.FileInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class DivineCard {
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("type")
    public int cardType;
    @JsonProperty("sort_index")
    public int sortIndex;
    @JsonProperty("title")
    public String title;
    @JsonProperty("image_url")
    public String imageUrl;
    /**
     * Excluded from JSON, so it is set only from a row or lazily from imageUrl.
     */
    @JsonIgnore
    private FileInfo imageInfo;
    @JsonProperty("link_url")
    public String linkUrl;
    @JsonProperty("update_date")
    public String updateDate;

    private DivineCard() {
    }

    public static DivineCard createItem(Cursor cursor) {
        return new DivineCard(cursor);
    }

    private DivineCard(Cursor cursor) {
        itemId = cursor.getInt(0);
        cardType = cursor.getInt(1);
        sortIndex = cursor.getInt(2);
        title = cursor.getString(3);
        // Columns 4 and 5 both go into the FileInfo, and imageUrl stays null for cards built from
        // a row.
        imageInfo = FileInfo.createItem(cursor.getString(4), cursor.getString(5));
        linkUrl = cursor.getString(6);
        updateDate = cursor.getString(7);
    }

    public FileInfo getImageInfo() {
        // For JSON-built cards the FileInfo is built from imageUrl on the first call and cached
        // for later calls.
        if (imageInfo == null) {
            imageInfo = FileInfo.createItem(imageUrl);
        }
        return imageInfo;
    }
}
