/*
 * Handles the balance result when buying a transaction that already exists, choosing one of three
 * outcomes. A balance state other than enabled gives a 409 error. A short balance gives an
 * insufficient-funds dialog whose button leads to the bank UI. Otherwise a confirmation dialog
 * appears whose purchase button authorizes the stored transaction. The FlowState supplies the
 * item, the callback and the shared dialog actions, so each dialog's buttons continue the flow
 * through ServiceDialogAction or UpdateTransactionAction rather than through code here.
 */
package jp.taltavia;

import android.app.Activity;
import android.util.Log;

import app.dialog.AlertDialogTask;
import app.dialog.ConfirmDialogController;
import app.dialog.TextRegistry;

import app.activity.ActivityHolder;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.jp.BalanceFactory.Balance;
import com.ralnevan.android.jp.BalanceFactory.OnGetBalanceComplete;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;

public final class BalancePurchaseHandler implements OnGetBalanceComplete {

    public final FlowState flow;

    public BalancePurchaseHandler(FlowState flow) {
        this.flow = flow;
    }


    /**
     * Writes the callback into the FlowState's shared ServiceDialogAction before posting, because
     * the dialog task receives only the action; a later call replaces the earlier callback.
     * SDKException propagates, and the caller converts it into onCancel.
     */
    public void showInsufficientBalanceDialog(Service.OnDialogComplete callback) throws SDKException {

        String title = TextRegistry.getText("購入");
        String message = com.ralnevan.android.LoginController.getInstance().vcName
                + TextRegistry.getText("が足りないため購入する事ができません");
        String authorizeButtonText = TextRegistry.getText("購入ページへ");
        String cancelButtonText = TextRegistry.getText("閉じる");

        ServiceDialogAction action = this.flow.dialogAction;
        action.dialogCallback = callback;
        ConfirmDialogController controller = ConfirmDialogController.getInstance();
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        activity.runOnUiThread(new AlertDialogTask(controller, activity, title, message, authorizeButtonText, cancelButtonText, action));
    }


    /* (non-Javadoc)
     * @see com.ralnevan.android.jp.OnGetBalanceComplete#onSuccess(com.ralnevan.android.jp.Balance)
     */
    @Override
    public void onSuccess(Balance balance) {

        // purchases are blocked while the balance is restricted
        if (!balance.state.equals("enabled")) {
            try {
                String title = TextRegistry.getText("購入制限");
                String message = TextRegistry.getText("購入制限のため購入する事ができません");
                String cancelButtonText = TextRegistry.getText("閉じる");

                // No action is passed for the button here; the flow is ended by the error below,
                // not by the dialog.
                ConfirmDialogController.getInstance().show(title, message, cancelButtonText, null);

                this.flow.callback.onError(new com.ralnevan.android.Error(409, "User's balance is restricted"));
            } catch (SDKException e) {
                Log.e("JPDebit", "could not execute showBalanceStateWarning()", e);
                this.flow.callback.onError(new com.ralnevan.android.Error(409, "User's balance is restricted"));
            }
            return;
        }

        // confirm purchase and handle balances
        Debit.BillingItem billingItem = this.flow.billingItem;
        int orderQuantity = billingItem.getQuantity();
        // Quantity comes from the transaction's own billing item. For example, price 50 and
        // quantity 4 total 200, so a balance of 199 gets the insufficient-funds dialog and exactly
        // 200 gets the confirmation.
        int orderTotal = billingItem.getItem().getPrice() * orderQuantity;
        if (balance.balance < orderTotal) {
            try {
                // HandlerDismissCallback turns dismissal of the bank UI into onCancel on the
                // flow's callback.
                this.showInsufficientBalanceDialog(new HandlerDismissCallback(this));
            } catch (SDKException e) {
                Log.e("JPDebit", "could not execute showNotEnoughBalanceWarning()", e);
                this.flow.callback.onCancel();
            }
        } else {
            try {
                String title = TextRegistry.getText("アイテム購入確認");
                String unit = com.ralnevan.android.LoginController.getInstance().vcUnitName;
                // The placeholders take, in order, the item name, quantity, order total, currency
                // unit, current balance and unit again; the unit is read from LoginController.
                String message = String.format(
                        TextRegistry.getText("「%1$s」%2$d個を%3$d %4$sで購入します。\n現在の残高：%5$d %6$s"),
                        billingItem.getItem().getName(),
                        orderQuantity,
                        orderTotal,
                        unit,
                        balance.balance,
                        unit
                        );
                String authorizeButtonText = TextRegistry.getText("購入");
                String cancelButtonText = TextRegistry.getText("キャンセル");

                ConfirmDialogController controller = ConfirmDialogController.getInstance();
                UpdateTransactionAction action = this.flow.updateHandler;
                Activity activity = ActivityHolder.getInstance().getCurrentActivity();
                // Purchase runs UpdateTransactionAction.onSuccess to authorize the existing
                // transaction; cancel runs its onFailure, which cancels.
                activity.runOnUiThread(new AlertDialogTask(controller, activity, title, message, authorizeButtonText, cancelButtonText,
                        action));
            } catch (SDKException e) {
                Log.e("JPDebit", "could not show ItemPurchaseConfirmation dialog.", e);
                // Calling onFailure here routes a dialog failure to the same onCancel that a user
                // cancel would produce.
                this.flow.updateHandler.onFailure();
            }
        }
    }


    /* (non-Javadoc)
     * @see com.ralnevan.android.jp.OnGetBalanceComplete#onError(com.ralnevan.android.Error)
     */
    @Override
    public void onError(com.ralnevan.android.Error error) {

        this.flow.callback.onError(error);
    }
}
