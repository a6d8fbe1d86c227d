/*
 * Passes the transaction fetched after bankdebit.create straight to the item-lookup flow's
 * callback as its success, and logs and forwards any fetch error. It makes no checks on the
 * transaction.
 */
package jp.taltavia;

import android.util.Log;

import com.ralnevan.android.bank.Debit;

public final class TransactionForwardHandler implements Debit.OnProcessTransactionComplete {


    public final PurchaseFlow flow;


    public TransactionForwardHandler(PurchaseFlow flow) {
        this.flow = flow;
    }


    @Override
    public void onSuccess(Debit.Transaction transaction) {
        this.flow.callback.onSuccess(transaction);
    }


    @Override
    public void onError(com.ralnevan.android.Error error) {
        Log.e("JPDebit", "getTransaction - request failure: " + error.getCode() + error.getDescription());
        this.flow.callback.onError(error);
    }
}
