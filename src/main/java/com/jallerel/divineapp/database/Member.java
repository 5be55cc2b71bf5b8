/*
 * Member session and profile data mapped from JSON keys by the annotated fields; it has no
 * database or parcel path.
 */
package com.jallerel.divineapp.database;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class Member {
    @JsonProperty("account_id")
    public String accountId;
    @JsonProperty("token")
    public String token;
    @JsonProperty("user_name")
    public String userName;
    /**
     * user_sex arrives as an int, while the other profile fields are strings.
     */
    @JsonProperty("user_sex")
    public int userSexual;
    @JsonProperty("user_location")
    public String userLocation;
    @JsonProperty("user_birthday")
    public String userBirthday;
    @JsonProperty("user_updatedate")
    public String userUpdateDate;
    @JsonProperty("user_vip")
    public String userVIP;
}
