package com.ralnevan.android.ui;

import android.app.Activity;

import com.ralnevan.android.jp.widget.JPUIWebView;

import java.util.ArrayList;

/**
 * Partial view dialog for sending friend requests
 */
public final class FriendRequestSenderDialog extends PartialViewDialog {
	// The ids the page reports as sent; the dismiss listener hands them to the callback.
	public final ArrayList<String> userIds;

	public FriendRequestSenderDialog(Activity activity, int requestedFeature) {
		super(activity, requestedFeature);
		userIds = new ArrayList<String>();
		// When the dialog closes, the dismiss listener checks the callback registry for
		// requestedFeature.
		setOnDismissListener(new FriendRequestDismissListener(this));
	}

	// A new webview is allocated and the friend request client is set to it.
	// The client is also set to the previous webview, if any.
	@Override
	public final void setupWebView() {
		JPUIWebView view = new JPUIWebView(this.getOwnerActivity());
		FriendRequestWebViewClient client = new FriendRequestWebViewClient(this, view);
		this.webClient = client;

		if (this.webView != null) {
			// A previous webview also gets the new client before it is replaced.
			this.webView.setWebViewClient(client);
		}
		this.webView = view;
		if (this.webClient != null) {
			view.setWebViewClient(this.webClient);
		}
	}
}
