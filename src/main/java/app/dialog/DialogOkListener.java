/*
 * Button click listener that calls onFailure on its ActionCallback for any button, ignoring which
 * one was pressed; a null callback makes the click do nothing.
 */
package app.dialog;

import android.content.DialogInterface;

import app.activity.ActionCallback;

public final class DialogOkListener implements android.content.DialogInterface.OnClickListener {

    public final ActionCallback dialog;

    public DialogOkListener(ActionCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog0, int whichButton) {
        if (dialog != null) {
            dialog.onFailure();
        }
    }

}
