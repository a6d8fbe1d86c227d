/*
 * Disables the button that a ConfirmClickListener was created for, looking it up on that
 * listener's dialog by its button id, and skips the step when the dialog has no such button.
 */
package app.dialog;

import android.view.View;

public final class ButtonDisabler implements Runnable {
    public final ConfirmClickListener clickHandler;

    public ButtonDisabler(ConfirmClickListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConfirmClickListener clickHandler = this.clickHandler;
        View buttonById = clickHandler.dialog.getButton(clickHandler.buttonId);
        if (buttonById != null) {
            buttonById.setEnabled(false);
        }
    }
}
