/*
 * Background job that sends a purchase receipt through BillingRepository. When the response code
 * is 102 or 301, it consumes the purchase token and passes the receipt result on to
 * RetryConsumeListener.
 */
package app.billing;

import com.android.billingclient.api.ConsumeParams;

public final class ConsumeTask implements Runnable {

    public final BillingManager billing;
    public final PurchaseData purchase;

    public ConsumeTask(BillingManager billingManager, PurchaseData purchaseData) {
        this.billing = billingManager;
        this.purchase = purchaseData;
    }

    @Override
    public void run() {
        BillingResult2 result = BillingRepository.sendReceipt(this.purchase);
        int responseCode = result.responseCode;
        // With any other response code the purchase is not consumed here, so it stays in the
        // store's list of owned purchases.
        if (responseCode == 102 || responseCode == 301) {
            BillingManager billingManager = this.billing;
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(this.purchase.purchaseToken).build();
            billingManager.billingClient.consumeAsync(params, new RetryConsumeListener(this, result));
        }
    }
}
