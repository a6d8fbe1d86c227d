/*
 * Checks the transaction fetched in the existing-transaction flow before any balance is requested.
 * It must be in state new and hold exactly one item, which is then stored on the FlowState for
 * pricing. A passing transaction leads to a balance request answered by BalancePurchaseHandler; a
 * failing one ends the flow with an error.
 */
package jp.taltavia;

import android.util.Log;

import app.dialog.BalanceQuery;

import com.ralnevan.android.bank.Debit;

public final class TransactionLookupHandler implements Debit.OnProcessTransactionComplete {

    public final FlowState flow;

    public TransactionLookupHandler(FlowState flow) {
        this.flow = flow;
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.bank.Debit.OnProcessTransactionComplete#onSuccess(com.ralnevan.android.bank.Debit.Transaction)
     */
    @Override
    public void onSuccess(Debit.Transaction transaction) {

        // For example, a transaction already in state authorized fails with 409 and a message
        // ending in authorized. The state test runs first, so a wrong state is reported even when
        // the item count is also wrong.
        if (!transaction.getState().equals("new")) {
            this.flow.callback.onError(new com.ralnevan.android.Error(
                    409,
                    "Transaction State should be \"new\" and was "
                            + transaction.getState()));
        } else if (transaction.getItems().size() != 1) {
            // only a single item can be bought per transaction
            this.flow.callback.onError(new com.ralnevan.android.Error(
                    400,
                    "Invalid Transaction. only one item can be bought per transaction"));
        } else {
            // store the transaction's single item
            this.flow.billingItem = (Debit.BillingItem) transaction.getItems().get(0);

            // fetch the balance
            com.ralnevan.android.jp.BalanceFactory.getBalanceProvider(this);
            BalanceQuery.requestBalance(this.flow.balanceHandler);
        }
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.bank.Debit.OnProcessTransactionComplete#onError(com.ralnevan.android.Error)
     */
    @Override
    public void onError(com.ralnevan.android.Error error) {
        Log.e("JPDebit", "getTransaction - request failure: " + error.getCode() + error.getDescription());
        this.flow.callback.onError(error);
    }
}
