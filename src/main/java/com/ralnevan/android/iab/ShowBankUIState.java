package com.ralnevan.android.iab;

/**
 * Whether the bank UI may open for the Play account: ALLOWED for a Japanese store account,
 * NOT_ALLOWED for another country, FAILED when the store could not tell.
 */
public enum ShowBankUIState {
    ALLOWED,
    NOT_ALLOWED,
    FAILED
}
