/*
 * Holds the shared state and handler chain for buying a transaction that already exists.
 * BankStatusHandler, TransactionLookupHandler, BalancePurchaseHandler, the dialog actions and
 * ContinueTransactionHandler read and write these fields, and all report to one callback.
 */
package jp.taltavia;

import com.ralnevan.android.bank.Debit;

public final class FlowState {

    public Debit.BillingItem billingItem;
    /**
     * Used as the transaction to fetch and to authorize, but not set by the constructor, so it
     * must be assigned before the flow starts.
     */
    public String transactionId;

    public final Debit.OnProcessTransactionWithDialogComplete callback;

    public final BankStatusHandler bankStatusHandler;
    public final TransactionLookupHandler transactionHandler;
    public final BalancePurchaseHandler balanceHandler;
    public final UpdateTransactionAction updateHandler;
    public final ServiceDialogAction dialogAction;
    public final ContinueTransactionHandler continueHandler;

    public FlowState(Debit.OnProcessTransactionWithDialogComplete callback) {
        this.callback = callback;
        this.bankStatusHandler = new BankStatusHandler(this);
        this.transactionHandler = new TransactionLookupHandler(this);
        this.balanceHandler = new BalancePurchaseHandler(this);
        this.updateHandler = new UpdateTransactionAction(this);
        this.dialogAction = new ServiceDialogAction(this);
        this.continueHandler = new ContinueTransactionHandler(this);
    }
}
