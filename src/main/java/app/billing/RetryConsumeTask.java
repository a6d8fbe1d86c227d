/*
 * Performs one scheduled retry of consuming a purchase token. It logs the attempt count, marks a
 * purchase as in progress and increments reconnectAttempts. It then sends the consume, whose
 * result RetryConsumeResultListener handles.
 */
package app.billing;

import com.android.billingclient.api.ConsumeParams;
import com.ralnevan.android.iab.TraceLogStage;

public final class RetryConsumeTask implements Runnable {
    public final BillingManager billing;
    public final String purchaseToken;

    public RetryConsumeTask(BillingManager billingManager, String purchaseToken) {
        this.billing = billingManager;
        this.purchaseToken = purchaseToken;
    }

    @Override
    public void run() {
        BillingManager billingManager = this.billing;
        String token = this.purchaseToken;
        StringBuilder sb = new StringBuilder();
        sb.append("retry count:");
        // The logged count is the value before this attempt, so the first retry logs 0.
        sb.append(billingManager.reconnectAttempts);
        RemoteLogger.logStageWithData(TraceLogStage.STAGE_7_RETRY_CONSUME, sb.toString());
        // Set before every attempt; it is cleared again only on success or at the retry limit.
        billingManager.purchaseInProgress = true;
        billingManager.reconnectAttempts++;
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingManager.billingClient.consumeAsync(params, new RetryConsumeResultListener(billingManager));
    }
}
