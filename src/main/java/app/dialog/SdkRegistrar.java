package app.dialog;

import app.billing.BillingManager;
import app.activity.ActivityHolder;

/**
 * Registers the billing manager with the activity holder.
 */
public final class SdkRegistrar {
    /**
     * Registration happens as a side effect of construction.
     */
    public SdkRegistrar() {
        ActivityHolder.getInstance().addListener(BillingManager.getInstance());
    }
}
