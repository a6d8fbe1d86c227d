/*
 * Runnable that makes sure the BillingManager holds a usable BillingClient. An existing client
 * that is ready is kept as it is. Otherwise the client is discarded and, unless billing is
 * disabled, a new one is built for the current activity and its connection is started. The manager
 * serves as both the purchase-updates listener and the connection-state listener.
 */
package app.billing;

import android.app.Activity;

import app.activity.ActivityHolder;
import com.android.billingclient.api.BillingClient;

public final class BillingClientConnector implements Runnable {

    public final BillingManager billingManager;

    public BillingClientConnector(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void run() {
        BillingManager billing = billingManager;
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        BillingClient client = billing.billingClient;
        if (client != null) {
            if (client.isReady()) {
                return;
            }
        }
        // A client that exists but is not ready is dropped before any rebuild, so when billing is
        // disabled the field is left null.
        billing.billingClient = null;
        boolean disabled = billing.billingDisabled;
        if (!disabled) {
            BillingClient client2 = BillingClient.newBuilder(activity).setListener(billing).enablePendingPurchases().build();
            billing.billingClient = client2;
            client2 = billing.billingClient;
            // startConnection is called only when the new client does not already report ready.
            boolean ready = client2.isReady();
            if (!ready) {
                client2 = billing.billingClient;
                client2.startConnection(billing);
            }
        }
    }
}
