/*
 * Reply for a script run; user_point, result_id and result_description map to point, resultId and
 * description, all kept as Strings.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserScriptExecuteOnline extends TDBaseApiData {

    @JsonProperty("user_point")
    public String point;

    @JsonProperty("result_id")
    public String resultId;

    @JsonProperty("result_description")
    public String description;

}
