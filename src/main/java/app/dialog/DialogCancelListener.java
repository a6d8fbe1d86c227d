/*
 * Cancel listener that reports a dialog cancel as onFailure to its ActionCallback, and does
 * nothing when that callback is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.activity.ActionCallback;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    public final ActionCallback dialog;

    public DialogCancelListener(ActionCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialog0) {
        if (dialog != null) {
            dialog.onFailure();
        }
    }
}
