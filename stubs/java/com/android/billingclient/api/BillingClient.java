// Stand-in for Google Play Billing's BillingClient: no store is reachable here, so setup always
// succeeds, SKU details come from store-listing.json beside this class, every purchase flow ends
// as cancelled by the user (nothing here can make it paid) and consuming always succeeds.
// Answers are posted to the main thread, so they arrive asynchronously as with the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        /** Nothing is ever pending here, so this only keeps the builder chain. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /** Drops the answers not yet delivered, so none reaches a closed screen. */
    public void endConnection() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Answers OK with the details of the requested SKUs that the store listing lists with the
     * requested type, in the requested order; an unlisted SKU gets none.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        Map<String, JSONObject> listing = readStoreListing();
        List<SkuDetails> found = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject item = listing.get(sku);
                if (item != null && item.optString("type").equals(params.getSkuType())) {
                    found.add(new SkuDetails(item.toString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("store-listing.json is malformed", e);
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * The flow starts (OK is returned) and ends as cancelled by the user with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED), null));
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        mainHandler.post(() -> listener.onConsumeResponse(result(BillingResponseCode.OK), token));
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** The store listing, a JSON array of SKU detail objects, keyed by "productId". */
    private static Map<String, JSONObject> readStoreListing() {
        try (InputStream in = BillingClient.class.getResourceAsStream("store-listing.json")) {
            if (in == null) {
                throw new IllegalStateException("store-listing.json is not on the class path");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            JSONArray items = new JSONArray(out.toString("UTF-8"));
            Map<String, JSONObject> listing = new HashMap<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                listing.put(item.getString("productId"), item);
            }
            return listing;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("store-listing.json cannot be read", e);
        }
    }
}
