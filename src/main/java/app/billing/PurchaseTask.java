/*
 * Runnable that calls BillingManager.handleReceipt with the manager and purchase data it was built
 * with.
 */
package app.billing;

public final class PurchaseTask implements Runnable {
    public final BillingManager billing;
    public final PurchaseData purchaseData;

    public PurchaseTask(BillingManager billing, PurchaseData purchaseData) {
        this.billing = billing;
        this.purchaseData = purchaseData;
    }

    @Override
    public void run() {
        BillingManager.handleReceipt(billing, this.purchaseData);
    }
}
