/*
 * Handles each consume attempt made by RetryConsumeTask. Success stops the retry scheduler and
 * resets the attempt count and purchaseInProgress. A failure is logged, and once reconnectAttempts
 * reaches 10 the scheduler is stopped and the same state is reset.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.ralnevan.android.iab.TraceLogStage;

import java.util.concurrent.ExecutorService;

public final class RetryConsumeResultListener implements ConsumeResponseListener {
    public final BillingManager billing;

    public RetryConsumeResultListener(BillingManager billingManager) {
        this.billing = billingManager;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        if (result.getResponseCode() == 0) {
            RemoteLogger.logStage(TraceLogStage.STAGE_7_1_RETRY_CONSUME_SUCCEED);
            this.billing.eventCount = 0;
            ExecutorService executorService = this.billing.reconnectScheduler;
            if (executorService != null) {
                // shutdown prevents further runs of the fixed-delay retry, and clearing the field
                // lets ConsumeAfterPurchaseListener create a fresh scheduler next time.
                executorService.shutdown();
            }
            this.billing.reconnectScheduler = null;
            this.billing.reconnectAttempts = 0;
            this.billing.purchaseInProgress = false;
            return;
        }
        TraceLogStage stage = TraceLogStage.STAGE_7_2_RETRY_CONSUME_FAILED;
        RemoteLogger.logStageWithData(stage, result.getDebugMessage());
        BillingManager billingManager = this.billing;
        // RetryConsumeTask increments the count before each consume, so the tenth failed attempt
        // sees 10 and stops the retries; below that the scheduler keeps its next run.
        int attempts = billingManager.reconnectAttempts;
        // Give up after 10 attempts
        if (attempts >= 10) {
            // The limit is logged again under the same stage, with a fixed message in place of the
            // store's.
            RemoteLogger.logReport(RemoteLogger.currentOrderId, stage.getValue(), "reached the retry limit");
            ExecutorService executorService2 = billingManager.reconnectScheduler;
            if (executorService2 != null) {
                executorService2.shutdown();
            }
            billingManager.reconnectScheduler = null;
            billingManager.reconnectAttempts = 0;
            billingManager.purchaseInProgress = false;
        }
    }
}
