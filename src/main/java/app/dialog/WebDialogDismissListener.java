/*
 * When a web dialog is dismissed, calls finishLogout on every session listener registered with the
 * WebDialogController, iterating over a copy of the session list.
 */
package app.dialog;

import android.content.DialogInterface;
import android.util.Log;

import app.activity.WebDialogListener;

import com.ralnevan.android.lang.SDKException;

import java.util.ArrayList;
import java.util.Iterator;

public final class WebDialogDismissListener implements DialogInterface.OnDismissListener {
    public WebDialogDismissListener() {
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        Log.i("OnDismissListener", "onDismiss");
        try {
            WebDialogController webDialogController = WebDialogController.getInstance();
            // A null session list means there are no listeners, so the dismissal only logs.
            if (webDialogController.sessions != null) {
                ArrayList arrayList = null;
                // copy under the lock so listeners run without holding it
                synchronized (webDialogController) {
                    arrayList = new ArrayList(webDialogController.sessions);
                }
                Iterator it = arrayList.iterator();
                // Walking the copy also lets a listener add or remove sessions from inside
                // finishLogout without disturbing this loop.
                while (it.hasNext()) {
                    ((WebDialogListener) it.next()).finishLogout();
                }
            }
        } catch (SDKException e) {
            // The dismissal still completes if the controller throws SDKException; the error is
            // only logged.
            Log.e("JPWebDialog", "could not invoke WebDialogController.handleOnDismiss()", e);
        }
    }
}
