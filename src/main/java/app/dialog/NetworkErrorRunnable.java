/*
 * When run, shows a network-error alert with fixed Japanese text saying the purchase data could
 * not be sent and asking the user to check the connection and press the purchase button again. The
 * dialog is built the same way as in AlertRunnable, but with fixed text in place of text from the
 * caller. Its OK button and a cancel both call the RetryConfirmCallback's onResult, through
 * AlertOkListener and AlertCancelListener.
 */
package app.dialog;

import android.app.Activity;

import app.billing.RetryConfirmCallback;
import app.activity.AlertCallback;

public final class NetworkErrorRunnable implements Runnable {

    public final String title;
    public final AlertCallback callback;
    public final Activity activity;
    public final String message;
    public final ConfirmDialogController owner;
    public final String buttonLabel;

    public NetworkErrorRunnable(ConfirmDialogController confirmDialogController, Activity activity, RetryConfirmCallback retryConfirmCallback) {
        owner = confirmDialogController;
        this.activity = activity;
        title = "ネットワークエラー";
        message = "購入データが送信\n" +
                "できませんでした。\n\n" +
                "再送するため、\n" +
                "ネットワーク接続を確認して\n" +
                "再度購入ボタンを押して下さい。";
        buttonLabel = "OK";
        // The RetryConfirmCallback is stored as an AlertCallback, the type both listeners take.
        callback = retryConfirmCallback;
    }


    @Override
    public final void run() {
        Activity activity = this.activity;
        String title = this.title;
        String message = this.message;
        String buttonLabel = this.buttonLabel;
        AlertCallback callback = this.callback;
        ConfirmDialog alertDialog = new ConfirmDialog(activity);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Touches outside the dialog are ignored, so they never reach the cancel listener.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, buttonLabel, new AlertOkListener(callback));
        alertDialog.setOnCancelListener(new AlertCancelListener(callback));
        alertDialog.show();
    }
}
