/*
 * Callback for the receipt-send retry prompt: onSuccess resends the stored purchase, and onFailure
 * explains the network error and offers a retry. Each branch first records a trace stage through
 * RemoteLogger. If a dialog or the task cannot be started, it fails the purchase through the
 * shared BillingManager. The errorCode given at construction is the code used when the retry
 * dialog cannot be shown.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import app.activity.ActionCallback;
import app.dialog.ConfirmDialogController;
import app.dialog.NetworkErrorRunnable;

import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.iab.TraceLogStage;
import com.ralnevan.android.lang.SDKException;

public final class ResultHandler implements ActionCallback {
    public final PurchaseData purchase;
    public final int errorCode;
    public final Activity activity;

    public ResultHandler(PurchaseData purchase, int errorCode, Activity activity) {
        this.purchase = purchase;
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        RemoteLogger.logStage(TraceLogStage.STAGE_5_14_SEND_RECEIPT_RETRY_CANCELLED);
        // Passes this handler to RetryConfirmCallback, which the dialog's OK button invokes.
        final RetryConfirmCallback retryConfirmAction = new RetryConfirmCallback(this);
        try {
            final ConfirmDialogController confirmDialog = ConfirmDialogController.getInstance();
            // Without an activity, the dialog is shown from the calling thread; otherwise
            // NetworkErrorRunnable shows it on that activity's UI thread.
            if (activity == null) {
                confirmDialog.show("ネットワークエラー", "購入データが送信"
                        + "\n" + "できませんでした。" + "\n\n" + "再送するため、"
                        + "\n" + "ネットワーク接続を確認して"
                        + "\n" + "再度購入ボタンを押して下さい。",
                        "OK", retryConfirmAction
                );
            } else {
                activity.runOnUiThread(new NetworkErrorRunnable(confirmDialog, activity, retryConfirmAction));
            }
        } catch (SDKException e) {
            Log.w("RalnevanBillingUiUtils", "could not show retry-confirmation-dialog.", e);
            final BillingManager billingManager = BillingManager.getInstance();
            billingManager.failPurchase(errorCode);
        }
    }

    @Override
    public void onSuccess() {
        RemoteLogger.logStage(TraceLogStage.STAGE_5_13_SEND_RECEIPT_RETRY_GO);
        final BillingManager billingManager = BillingManager.getInstance();
        final String originalJson = purchase.originalJson;
        RemoteLogger.logStage(TraceLogStage.STAGE_5_SEND_RECEIPT);
        final ProgressHelper progressHelper = billingManager.progressHelper;
        final Activity currentActivity = billingManager.activity;
        // only attach the progress dialog to the dashboard activity
        if (currentActivity instanceof RalnevanDashboardActivity) {
            progressHelper.showProgress("購入データを\n送信中です...", currentActivity);
        } else {
            // Passing null makes ProgressHelper fall back to the current activity held by
            // ActivityHolder.
            progressHelper.showProgress("購入データを\n送信中です...", null);
        }
        try {
            billingManager.worker.submit(new PurchaseFlowTask(billingManager, purchase));
        } catch (Exception e) {
            RemoteLogger.logStage(TraceLogStage.STAGE_5_1_SEND_RECEIPT_FAILED);
            billingManager.failPurchase(-1028);
        }
    }
}
