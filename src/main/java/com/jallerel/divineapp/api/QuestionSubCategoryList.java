/*
 * Jackson target for subcategories, using the same category_list and category_total keys as
 * QuestionCategoryList but holding QuestSubCategory items.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.QuestSubCategory;

import java.util.ArrayList;

public class QuestionSubCategoryList extends TDBaseApiData {


    @JsonProperty("category_list")
    public ArrayList<QuestSubCategory> list;


    @JsonProperty("category_total")
    public int listTotal;


}
