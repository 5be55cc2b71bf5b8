/*
 * Reply type holding the user's points as a String under the user_point key.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserPoint extends TDBaseApiData {

    @JsonProperty("user_point")
    public String point;

}
