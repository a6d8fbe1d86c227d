/*
 * Shows the same two-button ConfirmDialog as AlertDialogTask, but its title, message and button
 * labels are fixed Japanese texts. Only the activity and callback come from the constructor. The
 * callback arrives as a ResultHandler and is stored as an ActionCallback, so ResultHandler must be
 * an ActionCallback subtype for this to compile.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import app.billing.ResultHandler;
import app.activity.ActionCallback;

public final class NetworkErrorDialogTask implements Runnable {

    public final String title = "ネットワークエラー";
    /**
     * The embedded newlines split the message body into several lines in the dialog.
     */
    public final String message = "購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。";
    public final String positiveText = "再試行";
    public final String negativeText = "キャンセル";
    public final Activity activity;
    public final ActionCallback callback;

    public final ConfirmDialogController owner;

    public NetworkErrorDialogTask(ConfirmDialogController dialogFactory, Activity activity, ResultHandler actionCallback) {
        this.owner = dialogFactory;
        this.activity = activity;

        this.callback = actionCallback;
    }

    @Override
    public final void run() {

        ConfirmDialogController dialogFactory = owner;
        Activity activity = this.activity;
        String title = this.title;
        String message = this.message;
        String positiveText = this.positiveText;
        String negativeText = this.negativeText;
        ActionCallback actionCallback = callback;
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(false);
        // The positive button calls onSuccess on the callback through PositiveClickListener, but
        // only when the callback is non-null.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new PositiveClickListener(actionCallback));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogOkListener(actionCallback));
        dialog.setOnCancelListener(new DialogCancelListener(actionCallback));
        dialog.setOnKeyListener(new BackKeyListener(actionCallback));
        dialog.show();
    }
}
