/*
 * Immutable pair of a result status and a numeric response code, passed from the receipt and
 * failure paths to observers.
 */
package app.billing;

import com.ralnevan.android.iab.RalnevanBillingResult;

public final class BillingResult2 {

    public BillingResult2(RalnevanBillingResult.Status status, int responseCode,
        String debugMsg)
    {
        this.status = status;
        this.responseCode = responseCode;
    }

    public BillingResult2(RalnevanBillingResult.Status status, int responseCode) {
        this.status = status;
        this.responseCode = responseCode;
    }

    public final RalnevanBillingResult.Status status;
    public final int responseCode;
}
