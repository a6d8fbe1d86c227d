/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (the members the app calls); see BillingClient.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
