/*
 * Turns a completed purchase into a PurchasedItem for the app's billing listener. A product
 * details response is used to fill in the item's price and currency code first.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.iab.PurchasedItem;

import java.util.Iterator;
import java.util.List;

public final class PurchasedItemListener implements ProductDetailsResponseListener {
    public final Ralnevan.InAppBillingListener listener;
    public final PurchaseData purchase;

    public PurchasedItemListener(PurchaseData data, Ralnevan.InAppBillingListener inAppBillingListener) {
        this.purchase = data;
        this.listener = inAppBillingListener;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        // The item is delivered on every path; if the query failed or no product matches, amount
        // and note keep the values the purchase data already held.
        if (billingResult.getResponseCode() == 0) {
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ProductDetails productDetails = (ProductDetails) it.next();
                if (this.purchase.productId.equals(productDetails.getProductId())) {
                    // A matching product with no one-time offer ends the search without changing
                    // the price.
                    if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                        PurchaseData purchaseData = this.purchase;
                        double priceAmountMicros = (double) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                        // Converts micros to units, for example 120000000 becomes 120.0; this
                        // value is stored back into the shared PurchaseData object.
                        purchaseData.amount = priceAmountMicros / 1000000.0d;
                        // The currency code is kept in the note field, which becomes the third
                        // PurchasedItem argument.
                        this.purchase.note = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                    }
                    break;
                }
            }
        }
        PurchaseData purchaseData2 = this.purchase;
        PurchasedItem purchasedItem = new PurchasedItem(purchaseData2.productId, purchaseData2.amount, purchaseData2.note, purchaseData2.orderId, purchaseData2.purchaseTime);
        this.listener.onPurchaseSucceeded(purchasedItem);
    }
}
