/*
 * Opens in-game web documents in the dashboard activity and posts share-message requests to the UI
 * thread. openDocument maps a document type to a page path and builds either a redirect URL or a
 * direct URL on the API host. It gives the dashboard a new request id and a DocumentDialogCallback
 * keyed to that id, so the caller's callback runs when the matching dialog completes. If opening
 * fails, the callback runs at once instead.
 */
package com.ralnevan.android.social.jp;

import android.util.Log;

import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.lang.SDKException;

import app.dialog.ServerSettings;

import app.activity.ActivityHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

public final class Service {
	public enum DocumentType {
		LEGAL, AGREEMENT, CONTACT, TOS_LITE, AGREEMENT_LITE, SMS_VERIFICATION
	}

	public enum Gravity {
		TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
	}

	public interface OnDialogComplete {
		public void onDismiss();
	}

	public interface ShareMessageCallback {
		public void onDismiss();
	}

	public interface FriendRequestCallback {
		public void onDismiss(ArrayList<String> ids);
	}

	public interface OnShareMessageComplete extends ShareMessageCallback {
		@Override
		public void onDismiss();
	}

	public static void openDocument(DocumentType type, OnDialogComplete callback) {
		String pagePath;
		// true: the page is opened through the SDK page redirect
		boolean fromSocialHost = true;

		switch (type) {
		case LEGAL:
			pagePath = "/thisgame/tokushoho";
			break;
		case CONTACT:
			pagePath = "/thisgame/inquiry";
			break;
		case AGREEMENT:
			pagePath = "/thisgame/agreement";
			break;
		case SMS_VERIFICATION:
			pagePath = "/thisgame/user_verification";
			break;
		case AGREEMENT_LITE:
			// The two lite documents are static pages appended straight to the API host, with no
			// redirect and no app id.
			fromSocialHost = false;
			pagePath = "/kiyaku/agreement_fr.html";
			break;
		case TOS_LITE:
			fromSocialHost = false;
			pagePath = "/kiyaku/index_light_fr.html";
			break;
		default:
			Log.w("JP::Service", "unknown documemnt type: " + type);
			pagePath = "";
			break;
		}

		try {
			// A random id per call ties this dashboard instance to its own completion event, so
			// one document's event cannot dismiss another's callback.
			String requestId = UUID.randomUUID().toString();

			DocumentDialogCallback callbacks = new DocumentDialogCallback(requestId, callback);
			String appId = Platform.getInstance().appId;
			String uri = ((ServerSettings) ServerConfig.getInstance()).apiHost;

			if (!fromSocialHost) {
				uri += pagePath;
			} else {
				// URLEncoder turns each slash into %2F, so AGREEMENT gives
				// .../_sdk_page_redirect?path=%2Fthisgame%2Fagreement&app_id= followed by the app
				// id.
				String encendedPagePath = URLEncoder.encode(pagePath, "UTF-8");
				uri += "/_sdk_page_redirect?path=" + encendedPagePath + "&app_id=" + appId;
			}

			RalnevanDashboardActivity.openDashboard(requestId, uri, callbacks);
		} catch (SDKException e) {
			e.printStackTrace();

			// The dashboard did not open, so the caller is notified here instead of through
			// DocumentDialogCallback.
			if (callback != null) {
				callback.onDismiss();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			if (callback != null) {
				callback.onDismiss();
			}
		}
	}

	public static void shareMessage(String message, String url, String pictureUrl, OnShareMessageComplete callback) {
		ActivityHolder.getInstance().getCurrentActivity().runOnUiThread(new ShareMessageTask(message, url, pictureUrl, callback));
	}
}
