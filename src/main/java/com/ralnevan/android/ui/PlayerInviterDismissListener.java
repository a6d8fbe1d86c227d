/*
 * On dismissal, looks up the callback registered under the dialog's requestedFeature as a decimal
 * string, tells it the dialog closed, then pops it, so each registration is notified once; with no
 * entry, only an error is logged.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.CallbackRegistry;

public final class PlayerInviterDismissListener implements DialogInterface.OnDismissListener {
    
    public final PlayerInviterDialog dialog;

    public PlayerInviterDismissListener(PlayerInviterDialog playerInviterDialog) {
        this.dialog = playerInviterDialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        CallbackRegistry registry = CallbackRegistry.getInstance();
        final Service.OnPlayerInviterComplete callback = (Service.OnPlayerInviterComplete) registry
            .get(Integer.toString(dialog.requestedFeature));

        if (callback != null) {
            callback.onDismiss();
            // The entry is popped after onDismiss, so the callback is still registered while it
            // runs.
            CallbackRegistry.getInstance().pop(Integer.toString(dialog.requestedFeature));
        } else {
            Log.e("PlayerInviterDialog", "Invalid callback!");
        }
    }
}
