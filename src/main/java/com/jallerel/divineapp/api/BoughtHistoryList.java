/*
 * Jackson target for a paged purchase-history reply: result_list fills list and result_total fills
 * listTotal, beside the base fields.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.BoughtHistory;

import java.util.ArrayList;

public class BoughtHistoryList extends TDBaseApiData {

    @JsonProperty("result_list")
    public ArrayList<BoughtHistory> list;

    @JsonProperty("result_total")
    public int listTotal;

}
