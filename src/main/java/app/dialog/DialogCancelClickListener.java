/*
 * Click listener that cancels its BaseDialog on every click, without checking cancelable;
 * layoutWebView attaches it to the close button.
 */
package app.dialog;

import android.view.View;

public final class DialogCancelClickListener implements View.OnClickListener {
    public final BaseDialog dialog;

    public DialogCancelClickListener(BaseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
