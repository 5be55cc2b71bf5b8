/*
 * Jackson target for the app-info reply; result_list and result_total fill list and listTotal on
 * top of the base fields.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.AppInfo;

import java.util.ArrayList;

public class GetAppInfo extends TDBaseApiData {

    @JsonProperty("result_list")
    public ArrayList<AppInfo> list;

    @JsonProperty("result_total")
    public int listTotal;

}
