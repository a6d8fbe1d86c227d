/*
 * Relays a positive-button click to the stored callback's onSuccess; the dialog and button
 * arguments are ignored.
 */
package app.dialog;

import android.content.DialogInterface;
import app.activity.ActionCallback;

public final class PositiveClickListener implements DialogInterface.OnClickListener {

    public final ActionCallback callback;

    public PositiveClickListener(ActionCallback actionCallback) {
        this.callback = actionCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // A null callback makes the click do nothing.
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
