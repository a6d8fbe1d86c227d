/*
 * Handles the consume that ConsumeTask starts after sending a receipt. On success it logs the
 * manager's event count and resets it; on failure it logs the store's message. When the receipt
 * result code was 102, it then queries the product details so the app's billing listener receives
 * the purchased item, whatever the consume outcome.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.iab.TraceLogStage;

import java.util.ArrayList;

public final class RetryConsumeListener implements ConsumeResponseListener {

    public final ConsumeTask task;
    public final BillingResult2 result;

    public RetryConsumeListener(ConsumeTask consumeTask, BillingResult2 billingResult) {
        this.task = consumeTask;
        this.result = billingResult;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("retry count: ");
            sb.append(task.billing.eventCount);
            TraceLogStage stage = TraceLogStage.STAGE_8_1_RETRY_CONSUME_PURCHASED_PRODUCT_SUCCEED;
            RemoteLogger.logStageWithData(stage, sb.toString());
            // Only a successful consume resets eventCount; a failure leaves it unchanged.
            task.billing.eventCount = 0;
        } else {
            billingResult.getDebugMessage();
            TraceLogStage stage = TraceLogStage.STAGE_8_2_RETRY_CONSUME_PURCHASED_PRODUCT_FAILED;
            RemoteLogger.logStageWithData(stage, billingResult.getDebugMessage());
        }
        // Code 301 also reaches this listener through ConsumeTask, but only 102 goes on to report
        // an item.
        if (result.responseCode == 102) {
            Platform platform = Platform.getInstance();
            Ralnevan.InAppBillingListener listener;
            synchronized (platform) {
                listener = platform.billingListener;
            }
            // With no registered listener there is no one to notify, so the details query is
            // skipped.
            if (listener == null) {
                return;
            }
            ConsumeTask consumeTask = task;
            BillingManager billingManager = consumeTask.billing;
            PurchaseData purchaseData = consumeTask.purchase;
            ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(purchaseData.productId).setProductType("inapp").build());
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            billingManager.billingClient.queryProductDetailsAsync(queryProductDetailsParams, new PurchasedItemListener(purchaseData, listener));
        }
    }
}
