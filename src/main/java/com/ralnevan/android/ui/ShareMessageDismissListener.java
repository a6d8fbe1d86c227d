/*
 * On dismissal, fetches the ShareMessageCallback stored under the dialog's requestedFeature as a
 * decimal string, calls onDismiss, then pops the entry, so it is notified once; without an entry,
 * it logs an error.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.ralnevan.android.utils.CallbackRegistry;

import com.ralnevan.android.social.jp.Service.ShareMessageCallback;

public final class ShareMessageDismissListener implements DialogInterface.OnDismissListener {

    public final ShareMessageDialog dialog;

    public ShareMessageDismissListener(ShareMessageDialog shareMessageDialog) {
        this.dialog = shareMessageDialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        CallbackRegistry registry = CallbackRegistry.getInstance();
        final ShareMessageCallback callback = (ShareMessageCallback) registry
            .get(Integer.toString(dialog.requestedFeature));

        if (callback != null) {
            callback.onDismiss();
            // Removal follows the call, so the entry still exists while onDismiss runs.
            CallbackRegistry.getInstance().pop(Integer.toString(dialog.requestedFeature));
        } else {
            Log.e("ShareMessageDialog", "Invalid callback!");
        }
    }
}
