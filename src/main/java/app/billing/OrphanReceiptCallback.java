/*
 * Alert callback that resends an unconsumed purchase. It shows the sending progress with no
 * activity and submits the same PurchaseFlowTask the normal purchase path uses to BillingManager's
 * single worker thread. If the executor rejects the task, the purchase fails with -10016.
 */
package app.billing;

import android.util.Log;

import com.ralnevan.android.iab.TraceLogStage;

import app.activity.AlertCallback;

public final class OrphanReceiptCallback implements AlertCallback {
    
    public final PurchaseData purchase;

    public OrphanReceiptCallback(PurchaseData purchaseData) {
        this.purchase = purchaseData;
    }

    @Override
    public final void onResult() {
        Log.i("RalnevanBillingUiUtils", "Resend orphaned receipt.");
        BillingManager manager = BillingManager.getInstance();
        PurchaseData purchaseData = this.purchase;
        String signedData = purchaseData.originalJson;
        RemoteLogger.logStage(TraceLogStage.STAGE_0_2_RESEND_UNCONSUMED_PURCHASE);
        ProgressHelper progress = manager.progressHelper;
        progress.showProgress("購入データを\n送信中です...", null);
        try {
            manager.worker.submit(new PurchaseFlowTask(manager, purchaseData));
            return;
        } catch (Exception e) {
            RemoteLogger.logStage(TraceLogStage.STAGE_0_3_RESEND_UNCONSUMED_PURCHASE_FAILED);
            manager.failPurchase(-10016);
            return;
        }
    }

}
