/*
 * Stand-in for Google Play Billing's BillingClient (ProductDetails-era API, members the app calls).
 * It plays the Play Store of the device: a product list, the account's country and the purchases
 * it owns, all in memory. Everything is unpaid: a purchase exists only when a test's own call sets
 * one (testPayNextPurchase, testOwnPurchase). Listeners are called on the main thread, as Play does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {

    /** The store's product list, the account's unconsumed purchases by token, and its country. */
    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static String country;
    static String paidProductId;

    /** Test hook: the store lists productId at priceMicros in currency. */
    public static synchronized void testListProduct(String productId, long priceMicros, String currency) {
        products.put(productId, new ProductDetails(productId, priceMicros, currency));
    }

    /** Test hook: the next purchase flow of productId is paid for; without it every flow fails unpaid. */
    public static synchronized void testPayNextPurchase(String productId) {
        paidProductId = productId;
    }

    /** Test hook: the account owns an unconsumed purchase of productId, paid earlier. */
    public static synchronized Purchase testOwnPurchase(String packageName, String productId) {
        Purchase purchase = Purchase.make(packageName, productId);
        owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** Test hook: the Play account's country; without it the device locale's country. */
    public static synchronized void testSetCountry(String countryCode) {
        country = countryCode;
    }

    /** Test hook: an empty store again. */
    public static synchronized void testReset() {
        products.clear();
        owned.clear();
        country = null;
        paidProductId = null;
    }

    /** Test view: the account's unconsumed purchases. */
    public static synchronized List<Purchase> testOwnedPurchases() {
        return new ArrayList<>(owned.values());
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int state = 0;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return state == 2;
    }

    /** 0 disconnected, 1 connecting, 2 connected, 3 closed. */
    public int getConnectionState() {
        return state;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        state = 1;
        main.post(() -> {
            state = 2;
            stateListener.onBillingSetupFinished(BillingResult.of(0, ""));
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return BillingResult.of(2, "Service disconnected.");
        }
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (details.getProductId().equals(paidProductId)) {
                paidProductId = null;
                purchase = Purchase.make(context.getPackageName(), details.getProductId());
                owned.put(purchase.getPurchaseToken(), purchase);
            }
        }
        if (purchase == null) {
            main.post(() -> listener.onPurchasesUpdated(BillingResult.of(6, "The payment was not made."), null));
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(BillingResult.of(0, ""), purchases));
        }
        return BillingResult.of(0, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                ProductDetails details = products.get(product.productId);
                if (details != null && "inapp".equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        main.post(() -> detailsListener.onProductDetailsResponse(BillingResult.of(0, ""), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase consumed;
        synchronized (BillingClient.class) {
            consumed = owned.remove(params.getPurchaseToken());
        }
        BillingResult result = consumed != null ? BillingResult.of(0, "") : BillingResult.of(8, "Item not owned.");
        main.post(() -> consumeListener.onConsumeResponse(result, params.getPurchaseToken()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> list = "inapp".equals(params.productType) ? testOwnedPurchases() : new ArrayList<>();
        main.post(() -> purchasesListener.onQueryPurchasesResponse(BillingResult.of(0, ""), list));
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        String code;
        synchronized (BillingClient.class) {
            code = country != null ? country : Locale.getDefault().getCountry();
        }
        BillingConfig config = new BillingConfig(code);
        main.post(() -> configListener.onBillingConfigResponse(BillingResult.of(0, ""), config));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }
}
