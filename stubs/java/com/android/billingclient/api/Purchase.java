// Stand-in for Google Play Billing's Purchase: a purchase receipt, built from the purchase JSON
// ("orderId", "productId", "purchaseTime", "purchaseToken", "purchaseState") and its signature.
// The stand-in's billing flow never yields one; a test that needs a paid purchase builds it here.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    /** @throws JSONException if originalJson is not a JSON object */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    /** Milliseconds since the epoch. */
    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    /** The purchase JSON exactly as given, which the server verifies against the signature. */
    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
