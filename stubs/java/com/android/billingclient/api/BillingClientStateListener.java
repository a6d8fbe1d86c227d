/*
 * Stand-in for Google Play Billing's BillingClientStateListener (the members the app calls); see BillingClient.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
