package com.ralnevan.android.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.ralnevan.android.jp.widget.JPUIWebView;
import com.ralnevan.android.lang.SDKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import webview.RalnevanWebViewClient;

public final class FriendRequestWebViewClient extends PartialViewWebClient {

	public final FriendRequestSenderDialog friendRequestDialog;

	public FriendRequestWebViewClient(FriendRequestSenderDialog dialog,
			JPUIWebView webView) {
		super(dialog, webView);
		this.friendRequestDialog = dialog;
	}

	// Called for an ngcore:/// command URL loaded by the WebView.
	// On the friend request sent callback, the user ids sent from the server
	// are parsed from the URL fragment.
	@Override
	public final void dispatchNgcoreUrl(WebView webview, String url)
			throws SDKException {
		// The superclass handles every URL first, including the friend request callback.
		super.dispatchNgcoreUrl(webview, url);
		// Check the callback
		final String FRIEND_REQUEST_ENDPOINT = "ngcore:///friend_request_sent";

		if (url.startsWith(FRIEND_REQUEST_ENDPOINT)) {
			List<String> userIds = friendRequestDialog.userIds;

			// Extract parameters from the URL
			Uri uri = Uri.parse(url);
			HashMap<String, String> urlParams = null;

			// user_ids is read from the encoded fragment, not the query. Its value is then split
			// on commas.
			String callbackParams = uri.getEncodedFragment();

			if (callbackParams != null) {
				urlParams = RalnevanWebViewClient.parseQuery(uri
						.getEncodedFragment());
			}

			String userIdStr = null;
			if (urlParams != null) {
				userIdStr = (String) urlParams.get("user_ids");
			}

			if (userIdStr != null) {
				userIds.addAll(Arrays.asList(userIdStr.split(",")));
			}
		}
	}

}
