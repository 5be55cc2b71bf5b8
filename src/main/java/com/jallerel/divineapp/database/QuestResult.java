/*
 * Quest result record built from JSON through the annotated fields or from a database row through
 * createItem.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class QuestResult {
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("question_id")
    public int questionId;
    @JsonProperty("divine1")
    public int divine1;
    @JsonProperty("divine2")
    public int divine2;
    @JsonProperty("divine3")
    public int divine3;
    @JsonProperty("title")
    public String title;
    @JsonProperty("description")
    public String description;
    @JsonProperty("update_date")
    public String updateDate;

    private QuestResult() {
    }
    
    private QuestResult(Cursor cursor) {
        // Reads eight columns by position: id, question id, the three divine values, title,
        // description and update date.
        itemId = cursor.getInt(0);
        questionId = cursor.getInt(1);
        divine1 = cursor.getInt(2);
        divine2 = cursor.getInt(3);
        divine3 = cursor.getInt(4);
        title = cursor.getString(5);
        description = cursor.getString(6);
        updateDate = cursor.getString(7);
    }

    public static QuestResult createItem(Cursor cursor) {
        // Reads the cursor's current row, so the cursor must already be positioned on a row.
        return new QuestResult(cursor);
    }
}
