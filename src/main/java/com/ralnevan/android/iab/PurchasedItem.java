package com.ralnevan.android.iab;

/**
 * One Google Play purchase reported to the app's InAppBillingListener: the product, the price and
 * currency the store listed it at, and the store's order id and purchase time.
 */
public class PurchasedItem {
    public final String productId;
    public final double price;
    public final String currencyCode;
    public final String orderId;
    public final long purchaseTime;

    public PurchasedItem(String productId, double price, String currencyCode, String orderId, long purchaseTime) {
        this.productId = productId;
        this.price = price;
        this.currencyCode = currencyCode;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }
}
