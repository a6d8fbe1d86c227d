/*
 * Checks the product details returned for a purchase request before the billing flow is launched.
 * It closes the "Normal 1-2" step and the progress UI. It then looks for the requested product id
 * and requires three things: a one-time offer, a JPY price, and a price equal to the expected unit
 * price. Each rejection ends the purchase through failPurchase with its own code. A match enters
 * the "Normal 2" step and launches the flow.
 */
package app.billing;

import android.app.Activity;

import app.activity.ActivityHolder;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.ralnevan.android.iab.RalnevanBillingException;
import com.ralnevan.android.iab.TraceLogStage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ProductDetailsFlowListener implements ProductDetailsResponseListener {
    public final BillingManager billing;
    /**
     * Expected price in whole currency units, compared with the store's micros value divided by
     * one million.
     */
    public final double unitPrice;
    public final String productId;

    public ProductDetailsFlowListener(BillingManager billingManager, String productId, double unitPrice) {
        this.billing = billingManager;
        this.productId = productId;
        this.unitPrice = unitPrice;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        RemoteLogger.logStage(TraceLogStage.STAGE_2_1_QUERY_PRODUCT_DETAILS_RESPONSE);
        BillingManager billingManager = this.billing;
        billingManager.exitSequence("NpcbhfJBC-Normal 1-2");
        billingManager.progressHelper.dismissProgress();
        if (billingResult.getResponseCode() != 0) {
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_2_2_QUERY_PRODUCT_DETAILS_FAILED, billingResult.getDebugMessage());
            // -10011: the details query itself failed.
            billingManager.failPurchase(-10011);
            return;
        }
        // Only the first entry whose id matches is checked, and every outcome of that check
        // returns from the method.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ProductDetails productDetails = (ProductDetails) iterator.next();
            if (this.productId.equals(productDetails.getProductId())) {
                if (productDetails.getOneTimePurchaseOfferDetails() == null) {
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_2_4_QUERY_PRODUCT_DETAILS_FAILED, "ProductDetails.OneTimePurchaseOfferDetails is null.");
                    // -10117: the product was found but has no one-time offer details.
                    billingManager.failPurchase(-10117);
                    return;
                } else if (!productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode().equals("JPY")) {
                    // Only JPY prices are accepted
                    Activity activity = ActivityHolder.getInstance().getCurrentActivity();
                    // The overseas error dialog is shown only for a non-JPY currency; a price
                    // mismatch uses the same code, -1031, but shows no dialog.
                    ProgressHelper.showOverseasError(activity);
                    billingManager.failPurchase(-1031);
                    return;
                } else if (((double) productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) / 1000000.0d != this.unitPrice) {
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_2_5_QUERY_PRODUCT_DETAILS_FAILED, "unitPrices are different.");
                    billingManager.failPurchase(-1031);
                    return;
                } else {
                    RemoteLogger.logStage(TraceLogStage.STAGE_2_6_QUERY_PRODUCT_DETAILS_SUCCEED);
                    try {
                        ArrayList productDetailsParamsList = new ArrayList();
                        BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
                        productDetailsParamsList.add(productDetailsParams);
                        // The "Normal 2" step is entered before the launch, and a
                        // RalnevanBillingException from launchBillingFlow fails the purchase with
                        // -10041.
                        billingManager.enterSequence("NpcbhfJBC-Normal 2");
                        BillingManager.launchBillingFlow(billingManager, productDetailsParamsList);
                        return;
                    } catch (RalnevanBillingException unused) {
                        billingManager.failPurchase(-10041);
                        return;
                    }
                }
            }
        }
        // Reached when no returned product has the requested id, including an empty list: code
        // -10012.
        RemoteLogger.logStage(TraceLogStage.STAGE_2_3_QUERY_PRODUCT_DETAILS_FAILED);
        billingManager.failPurchase(-10012);
    }
}
