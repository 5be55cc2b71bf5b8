/*
 * Purchase record filled only from JSON; it has no cursor constructor and relies on the implicit
 * public no-argument constructor.
 */
package com.jallerel.divineapp.database;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BoughtHistory {
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("account_id")
    public int accountId;
    @JsonProperty("product_id")
    public int productId;
    @JsonProperty("order_no")
    public String orderNo;
    @JsonProperty("order_code")
    public String orderCode;
    @JsonProperty("product_code")
    public String productCode;
    @JsonProperty("price")
    public String price;
    @JsonProperty("point")
    public String point;
    /**
     * The JSON key create_date lands in the field named date.
     */
    @JsonProperty("create_date")
    public String date;
}
