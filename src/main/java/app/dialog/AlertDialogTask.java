/*
 * Builds and shows a two-button ConfirmDialog when run, so it can be created with all its text and
 * callback and later posted to the UI thread. The constructor only stores values. run creates the
 * dialog on the given activity and sets its title and message. It then wires both buttons, the
 * cancel listener and the key listener, each receiving the same callback, and shows the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import app.activity.ActionCallback;

public final class AlertDialogTask implements Runnable {

    public final String title;
    public final String message;
    public final String positiveText;
    public final String negativeText;
    public final Activity activity;
    public final ActionCallback callback;

    public final ConfirmDialogController owner;

    public AlertDialogTask(ConfirmDialogController dialogFactory, Activity activity, String title, String message, String positiveText, String negativeText, ActionCallback actionCallback) {
        this.owner = dialogFactory;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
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
        // Outside touches do not dismiss the dialog, so the buttons and the cancel and key
        // listeners are the only ways it reacts.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, new PositiveClickListener(actionCallback));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, new DialogOkListener(actionCallback));
        dialog.setOnCancelListener(new DialogCancelListener(actionCallback));
        dialog.setOnKeyListener(new BackKeyListener(actionCallback));
        dialog.show();
    }
}
