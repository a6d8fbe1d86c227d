/*
 * Handles a purchases query result. On success it takes the first purchase in state 1 (purchased),
 * logs its order id at stage 8-0, and submits a ConsumeTask on the manager's worker, which sends
 * the receipt and consumes the purchase.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.ralnevan.android.iab.TraceLogStage;

import java.util.Iterator;
import java.util.List;

public final class ImplicitConsumeListener implements PurchasesResponseListener {
    public final BillingManager billing;

    public ImplicitConsumeListener(BillingManager billingManager) {
        billing = billingManager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        // A failed query is dropped; nothing is logged or retried here.
        if (billingResult.getResponseCode() != 0) {
            billingResult.getDebugMessage();
            return;
        }
        PurchaseData purchaseData = null;
        Iterator iterator = purchases.iterator();
        while (iterator.hasNext()) {
            Purchase purchase = (Purchase) iterator.next();
            // Only the first purchased entry is handled per response, and any further ones are
            // left for a later query.
            if (purchase.getPurchaseState() == 1) {
                purchaseData = new PurchaseData(purchase);
                break;
            }
        }
        // An empty list, or one holding only non-purchased states, ends here with no action.
        if (purchaseData == null) {
            return;
        }
        BillingManager billingManager = billing;
        RemoteLogger.logStageWithData(TraceLogStage.STAGE_8_0_IMPLICIT_CONSUME_PURCHASED_PRODUCT, String.valueOf(purchaseData.orderId));
        billingManager.worker.submit(new ConsumeTask(billingManager, purchaseData));
    }
}
