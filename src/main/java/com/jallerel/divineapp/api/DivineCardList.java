/*
 * Jackson target for a divine-card reply, reading card_list into list and card_total into
 * listTotal; absent keys leave null and 0.
 */
package com.jallerel.divineapp.api;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jallerel.divineapp.database.DivineCard;

import java.util.ArrayList;

public class DivineCardList extends TDBaseApiData {

    @JsonProperty("card_list")
    public ArrayList<DivineCard> list;

    @JsonProperty("card_total")
    public int listTotal;

}
