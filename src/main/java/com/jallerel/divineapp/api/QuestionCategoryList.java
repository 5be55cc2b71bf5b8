/*
 * Jackson target for question categories; category_list fills list and category_total fills
 * listTotal, keys shared with QuestionSubCategoryList.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.QuestCategory;

import java.util.ArrayList;

public class QuestionCategoryList extends TDBaseApiData {
    @JsonProperty("category_list")
    public ArrayList<QuestCategory> list;

    @JsonProperty("category_total")
    public int listTotal;
}
