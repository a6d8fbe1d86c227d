/*
 * Wraps one dialog button's click listener so that only the first click takes effect. Later clicks
 * are logged and dropped. The first click disables the button through the current activity's UI
 * thread, then passes the click on to the wrapped listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import app.activity.ActivityHolder;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final ConfirmDialog dialog;
    public final int buttonId;
    public final CharSequence message;
    public final DialogInterface.OnClickListener listener;
    public boolean clicked;

    public ConfirmClickListener(ConfirmDialog dialog, int buttonId, CharSequence message, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.buttonId = buttonId;
        this.message = message;
        this.listener = listener;
        this.clicked = false;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        if (this.clicked) {
            Log.w("JPConfirmDialogController", "Detected double-tapping:" + this.buttonId + ":" + this.message);
            return;
        }
        // The flag is set before anything else, so a second tap that arrives while the wrapped
        // listener is still running is already rejected by the check above.
        this.clicked = true;
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        if (activity != null) {
            // With no current activity the button stays enabled, but the clicked flag still blocks
            // repeat clicks.
            activity.runOnUiThread(new ButtonDisabler(this));
        }
        if (this.listener != null) {
            this.listener.onClick(dialog, which);
        }
    }
}
