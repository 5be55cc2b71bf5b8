/*
 * Record filled either from JSON, through the annotated fields and the private no-argument
 * constructor, or from a database row through createItem.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class AppInfo {
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    @JsonProperty("update_date")
    public String updateDate;
    @JsonProperty("memo")
    public String memo;

    private AppInfo() {
    }

    public static AppInfo createItem(Cursor cursor) {
        return new AppInfo(cursor);
    }

    private AppInfo(Cursor cursor) {
        // Columns are read by position, so the query must return id, title, description, update
        // date and memo in this order.
        itemId = cursor.getInt(0);
        title = cursor.getString(1);
        description = cursor.getString(2);
        updateDate = cursor.getString(3);
        memo = cursor.getString(4);
    }
}
