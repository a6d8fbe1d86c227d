/*
 * Handles the query for in-app purchases still owned by the user. If a pending purchase comes
 * first in the list, the purchase fails with -1027. Otherwise the first purchased entry is taken.
 * With no such entry, the flow ends as already processed with code 400. With one, a fresh logging
 * order id is set and a confirmation dialog offers to resend the order data, with an
 * OrphanReceiptCallback as its handler.
 */
package app.billing;

import android.util.Log;

import app.dialog.ConfirmDialogController;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.ralnevan.android.iab.RalnevanBillingResult;
import com.ralnevan.android.iab.TraceLogStage;
import com.ralnevan.android.lang.SDKException;

import java.util.List;
import java.util.UUID;

public final class UnconsumedPurchaseListener implements PurchasesResponseListener {
    public final BillingManager billingManager;

    public UnconsumedPurchaseListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        PurchaseData purchaseData = null;
        // A failed query is treated like an empty list and so ends with code 400.
        if (billingResult.getResponseCode() == 0) {
            for (Object obj : list) {
                Purchase purchase = (Purchase) obj;
                // 2 = pending, 1 = purchased
                if (purchase.getPurchaseState() == 2) {
                    // Entries are checked in list order, so a pending purchase fails the flow only
                    // when it comes before any purchased one; this path returns without exiting
                    // the "Pending 1-1" step.
                    BillingManager.getInstance().failPurchase(-1027);
                    return;
                } else if (purchase.getPurchaseState() == 1) {
                    purchaseData = new PurchaseData(purchase);
                    break;
                }
            }
        }
        this.billingManager.exitSequence("NpcbhfJBC-Pending 1-1");
        if (purchaseData == null) {
            BillingManager billing = billingManager;
            billing.progressHelper.dismissProgress();
            billing.activity = null;
            // 400 signals that nothing was left to process, and the purchase UI state is torn down
            // as in the consume listeners.
            int responseCode = 400;
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_9_IAB_FINISHED, Integer.toString(responseCode));
            RalnevanBillingResult.Status status = RalnevanBillingResult.Status.ALREADY_PROCESSED;
            BillingResult2 billingResult2 = new BillingResult2(status, responseCode);
            billing.purchaseNotifier.notifyResult(billingResult2);
            billing.abortSequence();
            billing.purchaseInProgress = false;
            return;
        }
        // A new order id is set, so the stage logs that follow are grouped under it.
        RemoteLogger.currentOrderId = UUID.randomUUID().toString();
        RemoteLogger.logStage(TraceLogStage.STAGE_0_1_GET_UNCONSUMED_PURCHASES_SUCCEED);
        OrphanReceiptCallback backgroundResender = new OrphanReceiptCallback(purchaseData);
        try {
            ConfirmDialogController controller = ConfirmDialogController.getInstance();
            // The title and message say that unfinished order data will be resent, and the button
            // label is the send action.
            controller.show("注文データ再送", "処理が完了していない注文データがあるため、\n注文データを再送します", "送信", backgroundResender);
        } catch (SDKException e) {
            Log.e("RalnevanBillingUiUtils", "show resending dialog failed.", e);
            // -1014: the resend dialog could not be shown.
            BillingManager.getInstance().failPurchase(-1014);
        }
    }
}
