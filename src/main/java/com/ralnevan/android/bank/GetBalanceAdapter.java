/*
 * Adapts the balance provider's callback to the public Account.OnGetBalanceComplete one: errors
 * are logged under the "Account" tag and passed on unchanged, and a successful Balance is reduced
 * to its int balance field.
 */
package com.ralnevan.android.bank;

import android.util.Log;

import com.ralnevan.android.jp.BalanceFactory.Balance;
import com.ralnevan.android.jp.BalanceFactory.OnGetBalanceComplete;

public final class GetBalanceAdapter implements OnGetBalanceComplete {
    public final Account.OnGetBalanceComplete callback;
    public GetBalanceAdapter(final Account.OnGetBalanceComplete callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(com.ralnevan.android.Error error) {
        Log.e("Account", "getBalance error:"+error.toString());
        callback.onError(error);
    }

    @Override
    public final void onSuccess(Balance balance) {
        final int retBalance = balance.balance;
        callback.onSuccess(retBalance);
    }
}
