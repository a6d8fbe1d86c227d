/*
 * Button click listener that calls the AlertCallback's onResult for any button, ignoring which one
 * was pressed; a null callback makes the click do nothing.
 */
package app.dialog;

import android.content.DialogInterface;

import app.activity.AlertCallback;

public final class AlertOkListener implements DialogInterface.OnClickListener {

    public final AlertCallback callback;

    public AlertOkListener(AlertCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onResult();
        }
    }
}
