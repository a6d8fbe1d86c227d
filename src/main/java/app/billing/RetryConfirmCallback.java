/*
 * Alert callback that fails the purchase with the error code held in its ResultHandler, for
 * example -1008 after a network error.
 */
package app.billing;

import app.activity.AlertCallback;

public final class RetryConfirmCallback implements AlertCallback {
    
    public final ResultHandler retryData;

    public RetryConfirmCallback(ResultHandler resultHandler) {
        this.retryData = resultHandler;
    }

    @Override
    public final void onResult() {
        BillingManager.getInstance().failPurchase(this.retryData.errorCode);
    }
    
}
