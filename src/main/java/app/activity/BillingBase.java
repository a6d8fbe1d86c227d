package app.activity;

import android.app.Activity;

/**
 * Hooks with empty bodies, so subclasses override only the attach or detach events they need.
 */
public abstract class BillingBase {
    public void onActivityAttached(Activity activity) { }

    public void onActivityDetached(Activity activity) { }
}
