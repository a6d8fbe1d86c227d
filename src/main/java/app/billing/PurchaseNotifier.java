/*
 * Broadcasts each purchase result to observers; setChanged must come first, or Observable skips
 * the notification.
 */
package app.billing;

import java.util.Observable;

public final class PurchaseNotifier extends Observable {
    
    public final void notifyResult(BillingResult2 billingResult) {
        setChanged();
        notifyObservers(billingResult);
    }

}
