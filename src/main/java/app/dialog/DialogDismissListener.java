/*
 * When the LoginDialog is dismissed, clears the history of its first web view and loads
 * about:blank into it, dropping the page it showed; a missing web view is skipped.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final LoginDialog dialog;

    public DialogDismissListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (this.dialog.getWebView(0) != null) {
            this.dialog.getWebView(0).clearHistory();
        }
        if (this.dialog.getWebView(0) != null) {
            this.dialog.getWebView(0).loadUrl("about:blank");
        }
    }

}
