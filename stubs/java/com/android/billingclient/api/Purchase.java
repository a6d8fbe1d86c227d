/*
 * Stand-in for Google Play Billing's Purchase (the members the app calls); see BillingClient. Its
 * JSON and signature are made like Play's: the signature is the store's key over the JSON (here an
 * HMAC-SHA256, which the stand-in receipt server checks with standInSignature).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    static Purchase make(String packageName, String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID().toString().substring(0, 18));
            json.put("packageName", packageName);
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            String text = json.toString();
            return new Purchase(text, standInSignature(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's signature of a purchase JSON. */
    public static String standInSignature(String json) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("play-store-stand-in".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(json.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPackageName() {
        return json.optString("packageName");
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        // Only the productIds array is read; Play Billing also falls back to a single productId
        // field when that array is absent, which this stub does not do, so such a purchase gives
        // an empty list here.
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        return products;
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    /** 0 unspecified, 1 purchased, 2 pending; the JSON says 0 for purchased and 4 for pending. */
    public int getPurchaseState() {
        switch (json.optInt("purchaseState", 1)) {
            case 0:
                return 1;
            case 4:
                return 2;
            default:
                return 0;
        }
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", json.optString("token"));
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
