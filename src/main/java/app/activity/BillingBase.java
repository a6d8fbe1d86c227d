package app.activity;

import android.app.Activity;

/**
 * Hooks with empty bodies, so subclasses override only the events they need: the front activity
 * switched, or an activity resumed.
 */
public abstract class BillingBase {
    public void connectBilling(Activity activity) { }

    public void onActivityResumed(Activity activity) { }
}
