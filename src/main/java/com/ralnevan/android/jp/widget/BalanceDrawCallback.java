/*
 * Receives one balance fetch for a JPBalanceButton, drawing the amount on success and logging any
 * error.
 */
package com.ralnevan.android.jp.widget;

import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.jp.BalanceFactory;

/**
 * Draws a fetched balance on its button.
 */
public final class BalanceDrawCallback implements BalanceFactory.OnGetBalanceComplete {

    public final JPBalanceButton button;

    public BalanceDrawCallback(JPBalanceButton button) {
        this.button = button;
    }

    @Override
    public void onSuccess(BalanceFactory.Balance balance) {
        // The balance is drawn as its plain String.valueOf text, with no formatting.
        button.drawBalance(String.valueOf(balance.balance));
    }

    @Override
    public void onError(Error e) {
        // Errors are only logged; the button keeps what it showed before.
        Log.e("JPBalanceButton", "getBalance failure:" + e);
    }
}
