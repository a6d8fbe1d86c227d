/*
 * Waits for the completion event of one dashboard request, identified by requestId. When an event
 * with a matching name arrives, it calls the listener's onDismiss if there is one and then removes
 * its own registration from DialogRegistry.
 */
package app.social;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;
import app.support.DialogRegistry;

import com.ralnevan.android.social.common.Service;

public final class DialogDismissObserver extends DialogListenerBase {

    public final String requestId;
    public final Service.OnDialogComplete listener;

    public DialogDismissObserver(String requestId, Service.OnDialogComplete listener) {
        super();
        this.requestId = requestId;
        this.listener = listener;
    }

    @Override
    public void onEvent(CompletionEvent event) {
        String eventRequestId = event.name;
        // An event whose name differs is ignored and leaves this registration in place.
        if (this.requestId.equals(eventRequestId)) {
            Service.OnDialogComplete l = listener;
            if (l != null) {
                l.onDismiss();
            }
            DialogRegistry.getInstance().removeObserver(this.requestId);
        }
    }
}
