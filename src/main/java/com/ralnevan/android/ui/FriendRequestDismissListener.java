package com.ralnevan.android.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.ralnevan.android.social.jp.Service;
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
		// The callback registered for the requested feature gets the sent ids once, then is popped.
		Service.FriendRequestCallback callback = (Service.FriendRequestCallback) CallbackRegistry.getInstance().get(Integer.toString(dialog.requestedFeature));
		if (callback != null) {
			callback.onDismiss(dialog.userIds);
			CallbackRegistry.getInstance().pop(Integer.toString(dialog.requestedFeature));
		} else {
			Log.e("FriendRequestSenderDialog", "Invalid callback!");
		}
	}
}
