/*
 * Base for purchase result listeners: each Observable update is cast to BillingResult2 and passed
 * to onResult.
 */
package app.billing;

import java.util.Observable;
import java.util.Observer;

public abstract class ResultObserver implements Observer {
    
    @Override
    public final void update(Observable observable, Object object) {
        BillingResult2 res = (BillingResult2) object;
        this.onResult(res);
    }

    public abstract void onResult(BillingResult2 result);

}
