/*
 * Key listener that, for key code 84 with action 1, calls onFailure on the ActionCallback if one
 * is set and then dismisses the dialog.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.activity.ActionCallback;

public final class BackKeyListener implements DialogInterface.OnKeyListener {

    public final ActionCallback dialog;

    public BackKeyListener(ActionCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialog0, int keyCode, KeyEvent event) {
        if (keyCode == 84 && event.getAction() == 1) {
            if (dialog != null) {
                dialog.onFailure();
            }

            dialog0.dismiss();
            // Returning true consumes the event; every other key or action returns false, so the
            // dialog handles it as usual.
            return true;
        } else {
            return false;
        }
    }
}
