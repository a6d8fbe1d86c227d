/*
 * Handles the result of consuming a product that was just bought. It closes the "Normal 5"
 * sequence step and picks a numeric result code from two things: whether the receipt was already
 * processed, and whether the consume succeeded. A failed consume schedules a repeating background
 * retry. Both branches then tear down the purchase UI state and notify the purchase result. For a
 * purchase that was not already processed, it also queries the product's details so the app-level
 * billing listener receives the purchased item with its price.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.iab.RalnevanBillingResult;
import com.ralnevan.android.iab.TraceLogStage;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ConsumeAfterPurchaseListener implements ConsumeResponseListener {
    public final BillingManager billing;
    /**
     * Chooses ALREADY_PROCESSED reporting, with code 300 or 200, instead of SUCCEED reporting.
     */
    public final boolean alreadyProcessed;
    public final PurchaseData purchase;

    public ConsumeAfterPurchaseListener(BillingManager billingManager, boolean alreadyProcessed, String token, PurchaseData purchaseData) {
        this.billing = billingManager;
        this.alreadyProcessed = alreadyProcessed;
        this.purchase = purchaseData;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        int resultCode;
        RemoteLogger.logStage(TraceLogStage.STAGE_6_1_CONSUME_PURCHASED_PRODUCT_RESPONSE);
        billing.exitSequence("NpcbhfJBC-Normal 5");
        // Result codes: 300 means already processed and consumed, 200 already processed but the
        // consume failed, 100 consumed, 101 consume failed; the code is logged at stage 9 in every
        // case.
        if (alreadyProcessed) {
            if (billingResult.getResponseCode() == 0) {
                RemoteLogger.logStage(TraceLogStage.STAGE_6_2_CONSUME_PURCHASED_PRODUCT_ALREADY_PROCESSED_SUCCEED);
                resultCode = 300;
            } else {
                billingResult.getDebugMessage();
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_6_3_CONSUME_PURCHASED_PRODUCT_ALREADY_PROCESSED_FAILED, billingResult.getDebugMessage());
                // Retry the consume every 60 seconds in the background
                if (this.billing.reconnectScheduler == null) {
                    // The scheduler is created lazily and kept on the manager, so
                    // RetryConsumeResultListener can shut it down and clear it when a retry
                    // succeeds or the limit is reached.
                    this.billing.reconnectScheduler = Executors.newSingleThreadScheduledExecutor();
                }
                try {
                    // The first run comes 60 seconds from now, and each later run 60 seconds after
                    // the previous one ends; every run consumes the same token again.
                    this.billing.reconnectScheduler.scheduleWithFixedDelay(new RetryConsumeTask(this.billing, this.purchase.purchaseToken), 60L, 60L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // a retry that cannot be scheduled is skipped
                }
                resultCode = 200;
            }
            BillingManager billingManager = this.billing;
            // Teardown happens on success and failure alike: the progress UI is closed, the
            // activity reference is released and purchaseInProgress is cleared, although
            // RetryConsumeTask sets it back to true when a retry runs.
            billingManager.progressHelper.dismissProgress();
            billingManager.activity = null;
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_9_IAB_FINISHED, Integer.toString(resultCode));
            billingManager.purchaseNotifier.notifyResult(new BillingResult2(RalnevanBillingResult.Status.ALREADY_PROCESSED, resultCode));
            billingManager.abortSequence();
            billingManager.purchaseInProgress = false;
        } else {
            if (billingResult.getResponseCode() == 0) {
                RemoteLogger.logStage(TraceLogStage.STAGE_6_4_CONSUME_PURCHASED_PRODUCT_SUCCEED);
                resultCode = 100;
            } else {
                billingResult.getDebugMessage();
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_6_5_CONSUME_PURCHASED_PRODUCT_FAILED, billingResult.getDebugMessage());
                // Retry the consume every 60 seconds in the background
                if (this.billing.reconnectScheduler == null) {
                    this.billing.reconnectScheduler = Executors.newSingleThreadScheduledExecutor();
                }
                try {
                    this.billing.reconnectScheduler.scheduleWithFixedDelay(new RetryConsumeTask(this.billing, this.purchase.purchaseToken), 60L, 60L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // a retry that cannot be scheduled is skipped
                }
                resultCode = 101;
            }
            BillingManager billingManager = this.billing;
            PurchaseData purchaseData = this.purchase;
            billingManager.progressHelper.dismissProgress();
            billingManager.activity = null;

            RemoteLogger.logStageWithData(TraceLogStage.STAGE_9_IAB_FINISHED, Integer.toString(resultCode));
            // The caller is told SUCCEED with code 0 whether the consume gave 100 or 101; the
            // difference shows only in the logged code.
            BillingResult2 billingResult2 = new BillingResult2(RalnevanBillingResult.Status.SUCCEED, 0);
            billingManager.purchaseNotifier.notifyResult(billingResult2);
            billingManager.purchaseInProgress = false;
            billingManager.abortSequence();

            Platform platform = Platform.getInstance();
            Ralnevan.InAppBillingListener billingListener;
            // The listener is read under the Platform lock and then used from the local copy
            // outside it.
            synchronized (platform) {
                billingListener = platform.billingListener;
            }

            // With no registered app listener or no purchase data there is no one to hand an item
            // to, so the product lookup is skipped.
            if (billingListener == null || purchaseData == null) {
                return;
            }
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(purchaseData.productId).setProductType("inapp").build());
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            // PurchasedItemListener fills in the amount and currency from the returned details
            // before calling onPurchaseSucceeded.
            billingManager.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new PurchasedItemListener(purchaseData, billingListener));
        }
    }
}
