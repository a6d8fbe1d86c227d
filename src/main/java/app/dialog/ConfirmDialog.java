/*
 * An AlertDialog that consumes menu-key events and routes every button through a
 * ConfirmClickListener, so each button fires once. It refuses to show unless its base context is a
 * running activity.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ralnevan.android.Platform;

public final class ConfirmDialog extends AlertDialog {
    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override // android.app.Dialog
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return Platform.isMenuKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override // android.app.AlertDialog
    public final void setButton(int i, CharSequence buttonText, DialogInterface.OnClickListener listener) {
        // The wrapper keeps the button id and label so it can find and disable this button and
        // name it in its double-tap warning.
        super.setButton(i, buttonText, new ConfirmClickListener(this, i, buttonText, listener));
    }

    @Override // android.app.Dialog
    public final void show() {
        Context context = getContext();
        // A dialog whose base context is not an Activity fails here instead of showing.
        if (!(((ContextWrapper) context).getBaseContext() instanceof Activity)) {
            throw new IllegalStateException("Context type is not Activity");
        }
        Activity activity = (Activity) ((ContextWrapper) context).getBaseContext();
        // A finishing activity can no longer host the dialog, so the dialog is cancelled instead
        // of shown.
        if (activity.isFinishing()) {
            cancel();
        } else {
            super.show();
        }
    }
}
