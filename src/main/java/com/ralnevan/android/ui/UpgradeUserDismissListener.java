/*
 * On dismissal, fetches the OnUpgradeDialogComplete callback registered under the dialog's
 * requestedFeature as a decimal string, calls onDismiss and pops the entry, so it fires once; with
 * nothing registered, only an error is logged.
 */
package com.ralnevan.android.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.utils.CallbackRegistry;

public final class UpgradeUserDismissListener implements DialogInterface.OnDismissListener {

    public final UpgradeUserDialog dialog;
    
    public UpgradeUserDismissListener(UpgradeUserDialog upgradeUserDialog) {
        this.dialog = upgradeUserDialog;
    }

    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        CallbackRegistry registry = CallbackRegistry.getInstance();
        final Ralnevan.OnUpgradeDialogComplete callback = (Ralnevan.OnUpgradeDialogComplete) registry.get(Integer
            .toString(dialog.requestedFeature));
        if (callback != null) {
            callback.onDismiss();
            int requestedFeature2 = dialog.requestedFeature;
            // Popping comes after onDismiss, so the callback is still registered while it runs.
            CallbackRegistry.getInstance().pop(Integer.toString(dialog.requestedFeature));
        } else {
            Log.e("UpgradeUserDialog", "Invalid callback!");
        }

    }
}
