/*
 * Holds the shared state and handler chain for buying an item by id. ItemLookupHandler,
 * ItemDataHandler, BalancePurchaseFlowHandler, CreateTransactionAction and the handlers after it
 * read and write these fields, and all report to one callback.
 */
package jp.taltavia;

import com.ralnevan.android.bank.Debit;

public final class PurchaseFlow {


    public Debit.BillingItem billingItem;
    public String transactionId;
    /**
     * Copied from the caller's billing item before the item is re-fetched, since the rebuilt item
     * replaces billingItem.
     */
    public int quantity;

    public final Debit.OnProcessTransactionWithDialogComplete callback;

    public final ItemLookupHandler itemLookup;
    public final ItemDataHandler itemDataHandler;
    public final BalancePurchaseFlowHandler balanceHandler;
    public final CreateTransactionAction createAction;
    public final PurchaseDialogAction dialogAction;
    public final CreateTransactionHandler createHandler;
    public final TransactionForwardHandler transactionForwarder;


    public PurchaseFlow(Debit.OnProcessTransactionWithDialogComplete callback) {
        this.callback = callback;
        this.itemLookup = new ItemLookupHandler(this);
        this.itemDataHandler = new ItemDataHandler(this);
        this.balanceHandler = new BalancePurchaseFlowHandler(this);
        this.createAction = new CreateTransactionAction(this);
        this.dialogAction = new PurchaseDialogAction(this);
        this.createHandler = new CreateTransactionHandler(this);
        this.transactionForwarder = new TransactionForwardHandler(this);
    }
}
