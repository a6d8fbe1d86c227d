package com.ralnevan.android.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.ralnevan.android.utils.CallbackRegistry;

/**
 * Listens for the dismissal of FriendRequestSenderDialog
 */
public final class FriendRequestDismissListener implements DialogInterface.OnDismissListener {
	public final FriendRequestSenderDialog dialog;

	public FriendRequestDismissListener(FriendRequestSenderDialog friendRequestSenderDialog) {
		dialog = friendRequestSenderDialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// the callback registered for the requested feature must be null
		Object callback = CallbackRegistry.getInstance().get(Integer.toString(dialog.requestedFeature));
        // This throws ClassCastException if a callback is still registered under the requested
        // feature id. The log below runs only when none is registered.
        NullAssertion.assertNull(callback);
		Log.e("FriendRequestSenderDialog", "Invalid callback!");
	}
}
