/*
 * Jackson target for a news page: news_list fills list and news_total fills listTotal.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.News;

import java.util.ArrayList;

public class NewsList extends TDBaseApiData {

    @JsonProperty("news_list")
    public ArrayList<News> list;

    @JsonProperty("news_total")
    public int listTotal;

}
