/*
 * Runnable that builds and shows a one-button ConfirmDialog from the title, message and label
 * captured at construction, so the dialog can be created later, for example on the UI thread. The
 * button goes through AlertOkListener and a cancel through AlertCancelListener, and both end in
 * the same callback's onResult.
 */
package app.dialog;

import android.app.Activity;

import app.activity.AlertCallback;

public final class AlertRunnable implements Runnable {

    public final String title;
    public final AlertCallback callback;
    public final Activity activity;
    public final String message;
    public final ConfirmDialogController owner;
    public final String buttonLabel;

    public AlertRunnable(ConfirmDialogController owner, Activity activity, String title, String message, String buttonLabel, AlertCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.buttonLabel = buttonLabel;
        this.callback = callback;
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
        // Both the button and a cancel call the callback's onResult, so the caller sees one
        // outcome.
        alertDialog.setButton(android.content.DialogInterface.BUTTON_POSITIVE, buttonLabel, new AlertOkListener(callback));
        alertDialog.setOnCancelListener(new AlertCancelListener(callback));
        alertDialog.show();
    }
}
