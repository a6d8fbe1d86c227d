package app.dialog;

import android.view.View;

/**
 * Cancels the dialog on a click outside its content, if the dialog is cancelable.
 */
public final class CancelOnClickListener implements View.OnClickListener {

    /**
     * Attached to the dimmed area around the content, so a tap there cancels only while cancelable
     * is set.
     */
    public final BaseDialog dialog;

    public CancelOnClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.cancelable) {
            dialog.cancel();
        }
    }
}
