/*
 * Purchasable product read from JSON or a database row, with a billing SkuDetails slot that
 * neither path fills.
 */
package com.jallerel.divineapp.database;

import android.database.Cursor;

import com.android.billingclient.api.SkuDetails;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;

@SuppressWarnings("unused")
public class Product {
    @JsonProperty("id")
    public int itemId;
    @JsonProperty("title")
    public String title;
    @JsonProperty("code")
    public String code;
    @JsonProperty("price")
    public String price;
    @JsonProperty("memo")
    public String memo;
    @JsonIgnore
    public SkuDetails skuDetails;

    private Product() {
    }

    public static Product createItem(Cursor cursor) {
        return new Product(cursor);
    }

    /**
     * Jackson routes the JSON "code" value through this setter, so codes from JSON are lowercased;
     * for example, "Gold_Pack" becomes "gold_pack".
     */
    @JsonSetter("code")
    private void setCode(String productCode) {
        code = productCode.toLowerCase();
    }

    private Product(Cursor cursor) {
        itemId = cursor.getInt(0);
        title = cursor.getString(1);
        // Row values are stored as they are, without the lowercasing applied to JSON.
        code = cursor.getString(2);
        price = cursor.getString(3);
        memo = cursor.getString(4);
    }
}
