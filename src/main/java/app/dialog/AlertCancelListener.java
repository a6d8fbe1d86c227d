/*
 * Dialog cancel listener that passes a cancel on to the AlertCallback's onResult; a null callback
 * makes the cancel do nothing.
 */
package app.dialog;

import android.content.DialogInterface;

import app.activity.AlertCallback;

public final class AlertCancelListener implements DialogInterface.OnCancelListener {

    public final AlertCallback callback;

    public AlertCancelListener(AlertCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onResult();
        }
    }
}
