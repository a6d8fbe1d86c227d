package app.dialog;

import com.ralnevan.android.social.common.Service;

import util.CompletionEvent;
import util.DialogListenerBase;
import util.DialogRegistry;

public final class MatchingDialogListener extends DialogListenerBase {

    public final String key;
    public final Service.OnDialogComplete listener;

    public MatchingDialogListener(String key, Service.OnDialogComplete listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void onDialogClosed(CompletionEvent completionEvent) {
        // Handles only the close event for its own key, then unregisters that key so it fires
        // once.
        if (key.equals(completionEvent.dialogKey)) {
            if (this.listener != null) {
                this.listener.onDismiss();
            }
            DialogRegistry.getInstance().remove(key);
        }
    }

}
