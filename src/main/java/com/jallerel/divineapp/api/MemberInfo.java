/*
 * Reply type whose Member fields are read unwrapped from the same top-level JSON object.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.jallerel.divineapp.database.Member;

public class MemberInfo extends TDBaseApiData {

    @JsonUnwrapped
    public Member member;


}
