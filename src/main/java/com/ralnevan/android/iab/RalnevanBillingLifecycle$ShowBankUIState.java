package com.ralnevan.android.iab;

/**
 * Whether the bank UI may open for the Play account: ALLOWED for a Japanese store account,
 * NOT_ALLOWED for another country, FAILED when the store could not tell. Its callers name it as
 * the nested type of RalnevanBillingLifecycle, the older billing manager that is not in the build
 * (README), so it is declared here under that binary name.
 */
public enum RalnevanBillingLifecycle$ShowBankUIState {
    ALLOWED,
    NOT_ALLOWED,
    FAILED
}
