/*
 * Completion-event listener tied to one dialog key. When an event with that name arrives, it calls
 * onDismiss on the Service listener, if there is one, and then removes the observer registered
 * under that key from DialogRegistry.
 */
package app.dialog;

import com.ralnevan.android.social.common.Service;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;
import app.support.DialogRegistry;

public final class MatchingDialogCloseListener extends DialogListenerBase {

    public final String key;
    public final Service.OnDialogComplete listener;

    public MatchingDialogCloseListener(String key, Service.OnDialogComplete listener) {
        this.key = key;
        this.listener = listener;
    }

    @Override
    public final void onEvent(CompletionEvent completionEvent) {
        // Events with any other name are ignored; key must not be null, because equals is called
        // on it.
        if (key.equals(completionEvent.name)) {
            if (this.listener != null) {
                this.listener.onDismiss();
            }
            DialogRegistry.getInstance().removeObserver(key);
        }
    }

}
