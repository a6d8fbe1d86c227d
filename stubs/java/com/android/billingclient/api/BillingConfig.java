/*
 * Stand-in for Google Play Billing's BillingConfig (the members the app calls); see BillingClient.
 */
package com.android.billingclient.api;

public final class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
