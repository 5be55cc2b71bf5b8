/*
 * Jackson target for a question page: question_list fills list and question_total fills listTotal.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.Question;

import java.util.ArrayList;

public class QuestionList extends TDBaseApiData {

    @JsonProperty("question_list")
    public ArrayList<Question> list;

    @JsonProperty("question_total")
    public int listTotal;

}
