/*
 * Runnable that passes its stored BillingManager and purchase data to BillingManager.handleReceipt
 * when it is run.
 */
package app.billing;

public final class PurchaseFlowTask implements Runnable {
    public final BillingManager billing;
    public final PurchaseData purchaseData;

    public PurchaseFlowTask(BillingManager billingManager, PurchaseData data) {
        this.billing = billingManager;
        this.purchaseData = data;
    }

    @Override
    public void run() {
        BillingManager.handleReceipt(billing, purchaseData);
    }
}
