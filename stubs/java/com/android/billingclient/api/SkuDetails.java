// Stand-in for Google Play Billing's SkuDetails: one product as the store lists it, built from
// its JSON ("productId", "type", "title", "price", "price_currency_code"); here the JSON comes
// from the stand-in's store-listing.json.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    /** The price as shown to the user, with its currency sign, e.g. "US$0.99". */
    public String getPrice() {
        return json.optString("price");
    }

    /** ISO 4217 code, e.g. "USD". */
    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
