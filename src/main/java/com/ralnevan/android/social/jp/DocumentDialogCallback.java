/*
 * Watches dialog completion events and, when an event's name equals its request id, calls the
 * caller's dismiss callback if there is one, then unregisters itself from the registry by that id.
 */
package com.ralnevan.android.social.jp;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;
import app.support.DialogRegistry;

public final class DocumentDialogCallback extends DialogListenerBase {
	public final String requestId;
	public final Service.OnDialogComplete complete;

	public DocumentDialogCallback(String requestId, Service.OnDialogComplete complete) {
		this.requestId = requestId;
		this.complete = complete;
	}

	@Override
	public final void onEvent(CompletionEvent event) {
		String id = event.name;

		if (requestId.equals(id)) {
			if (complete != null) {
				complete.onDismiss();
			}
			DialogRegistry.getInstance().removeObserver(requestId);
		}
	}
}
