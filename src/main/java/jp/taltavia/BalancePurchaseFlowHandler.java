/*
 * Decides how an item-lookup purchase continues once the user's balance arrives. A balance state
 * other than enabled ends the flow with a 409 error. A balance below the order total opens a
 * dialog that can lead to the bank UI. Any other balance opens a purchase confirmation. Dialog
 * buttons are wired to shared objects on the PurchaseFlow: the confirm button hands control to its
 * CreateTransactionAction and the insufficient-funds button to its PurchaseDialogAction. Each path
 * reports to the flow's single callback, either directly or through those actions.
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

public final class BalancePurchaseFlowHandler implements OnGetBalanceComplete {

    public final PurchaseFlow flow;

    public BalancePurchaseFlowHandler(PurchaseFlow flow) {
        this.flow = flow;
    }


    /**
     * Reuses the flow's single PurchaseDialogAction, so its dialogCallback is overwritten before
     * the dialog is posted. The affirmative button then opens the bank UI with that callback, and
     * the other button cancels. Any SDKException from building the dialog reaches the caller,
     * which turns it into a cancel.
     */
    public void showInsufficientBalanceDialog(Service.OnDialogComplete callback) throws SDKException {

        String title = TextRegistry.getText("購入");
        String message = com.ralnevan.android.LoginController.getInstance().vcName
                + TextRegistry.getText("が足りないため購入する事ができません");
        String authorizeButtonText = TextRegistry.getText("購入ページへ");
        String cancelButtonText = TextRegistry.getText("閉じる");

        PurchaseDialogAction action = this.flow.dialogAction;
        action.dialogCallback = callback;
        ConfirmDialogController controller = ConfirmDialogController.getInstance();
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        // Posted with runOnUiThread so the dialog is built on the UI thread of whichever activity
        // is current at this moment.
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

                ConfirmDialogController.getInstance().show(title, message, cancelButtonText, null);

                // Reported right after the dialog request, not on its dismissal, so the caller
                // learns of the restriction while the alert may still be open.
                this.flow.callback.onError(new com.ralnevan.android.Error(409, "User's balance is restricted"));
            } catch (SDKException e) {
                Log.e("JPDebit", "could not execute showBalanceStateWarning()", e);
                // The same 409 is reported when the dialog fails, so this branch ends with exactly
                // one onError either way.
                this.flow.callback.onError(new com.ralnevan.android.Error(409, "User's balance is restricted"));
            }
            return;
        }

        // confirm purchase and handle balances
        Debit.BillingItem billingItem = this.flow.billingItem;
        int orderQuantity = billingItem.getQuantity();
        // For example, price 120 and quantity 3 give 360. A balance of 300 takes the insufficient
        // branch, while 360 or more goes on to confirmation because the test is strictly
        // less-than.
        int orderTotal = billingItem.getItem().getPrice() * orderQuantity;
        if (balance.balance < orderTotal) {
            try {
                this.showInsufficientBalanceDialog(new ItemDismissCallback(this));
            } catch (SDKException e) {
                Log.e("JPDebit", "could not execute showNotEnoughBalanceWarning()", e);
                this.flow.callback.onCancel();
            }
        } else {
            try {
                String title = TextRegistry.getText("アイテム購入確認");
                String unit = com.ralnevan.android.LoginController.getInstance().vcUnitName;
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
                CreateTransactionAction action = this.flow.createAction;
                Activity activity = ActivityHolder.getInstance().getCurrentActivity();
                // Confirming runs CreateTransactionAction.onSuccess, which sends the create
                // request; cancelling runs its onFailure, which cancels the flow.
                activity.runOnUiThread(new AlertDialogTask(controller, activity, title, message, authorizeButtonText, cancelButtonText,
                        action));
            } catch (SDKException e) {
                Log.e("JPDebit", "could not show ItemPurchaseConfirmation dialog.", e);
                this.flow.createAction.onFailure();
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
