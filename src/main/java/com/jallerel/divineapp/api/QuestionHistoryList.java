/*
 * Jackson target for question history pages, reading result_list into list and result_total into
 * listTotal.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.QuestionHistory;

import java.util.ArrayList;

public class QuestionHistoryList extends TDBaseApiData {

    @JsonProperty("result_list")
    public ArrayList<QuestionHistory> list;

    @JsonProperty("result_total")
    public int listTotal;
}
