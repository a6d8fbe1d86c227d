/*
 * Runnable that queries the store for in-app (one-time) purchases and hands the result to
 * UnconsumedPurchaseListener. The manager's billingClient must be non-null when it runs.
 */
package app.billing;

import com.android.billingclient.api.QueryPurchasesParams;

public final class QueryPurchasesTask implements Runnable {
    public final BillingManager billing;

    public QueryPurchasesTask(BillingManager billing) {
        this.billing = billing;
    }

    @Override
    public void run() {
        BillingManager billing = this.billing;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("inapp").build();
        billing.billingClient.queryPurchasesAsync(params, new UnconsumedPurchaseListener(billing));
    }
}
