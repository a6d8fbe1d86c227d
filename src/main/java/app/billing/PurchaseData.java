/*
 * Copies the fields of a billing library Purchase into plain public fields for receipt checking;
 * only the first product ID is kept, and note and amount are left for callers to fill.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Value object holding the information that we need to verify a purchase.
 */
public final class PurchaseData {
    public final String productId;
    public final String purchaseToken;
    public final long purchaseTime;
    public final String orderId;
    public final String originalJson;
    public final String signature;
    public String note;
    public double amount;

    public PurchaseData(Purchase purchase) {
        String orderId = purchase.getOrderId();
        if (orderId.isEmpty()) {
            // An empty order ID is replaced with the placeholder "dummy", so orderId is never
            // empty.
            orderId = "dummy";
        }
        this.orderId = orderId;

        purchase.getPackageName();
        final List<String> products = purchase.getProducts();
        productId = products.get(0);
        purchaseTime = purchase.getPurchaseTime();
        int purchaseState = purchase.getPurchaseState();
        purchaseToken = purchase.getPurchaseToken();
        originalJson = purchase.getOriginalJson();
        signature = purchase.getSignature();

    }
}
