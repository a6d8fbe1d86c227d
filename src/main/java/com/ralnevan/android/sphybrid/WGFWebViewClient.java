/*
 * Routes a web view's page events and navigations. URLs starting with "sphybrid" go to a command
 * executor, which has four registered paths; any other URL is offered to an optional decorator
 * WebViewClient and otherwise loaded in the same view. The game view controller's progress view is
 * shown when a page starts and hidden when it finishes. A load error sets a flag that keeps the
 * view hidden when the page finishes, and shows a dialog whose OK button clears the flag and
 * reloads. Pages that finish without an error get the sphybrid JS namespace and command interfaces
 * injected.
 */
package com.ralnevan.android.sphybrid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebViewClient;

import com.ralnevan.android.sphybrid.command.CommandExecutor;
import com.ralnevan.android.sphybrid.command.CommandExecutorImpl;
import com.ralnevan.android.sphybrid.command.GetRemoteNotificationsEnabledCommand;
import com.ralnevan.android.sphybrid.command.PurchaseItemCommand;
import com.ralnevan.android.sphybrid.command.SetRemoteNotificationsEnabledCommand;
import com.ralnevan.android.sphybrid.command.ShowBalanceButtonCommand;
import com.ralnevan.android.sphybrid.command.UnsupportedCommandException;
import com.ralnevan.android.sphybrid.utils.Log;
import com.ralnevan.android.sphybrid.widgets.WGFWebView;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotWebViewClient;

public class WGFWebViewClient extends WebViewClient {

	private WebViewClient decorator;

	private static String TAG = "WGFWebViewClient";

	private Dot activity;

	private WGFWebView webView;

	protected CommandExecutor commandExecutor;

	private boolean didReceiveError = false;

	public WGFWebViewClient(Dot activity) {
		super();
		this.activity = activity;
		this.commandExecutor = new CommandExecutorImpl(activity);
		// registerCommand is called from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		registerCommand(commandExecutor);
		decorator = null;
	}

	protected void registerCommand(CommandExecutor commandExecutor) {
		commandExecutor.register("/purchase_item", new PurchaseItemCommand());
		commandExecutor.register("/get_remote_notifications_enabled", new GetRemoteNotificationsEnabledCommand());
		commandExecutor.register("/set_remote_notifications_enabled", new SetRemoteNotificationsEnabledCommand());
		commandExecutor.register("/show_balance_button", new ShowBalanceButtonCommand());
	}

	protected Dot getActivity() {
		return activity;
	}

	@Override
	public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
		// Captures the view that notifyError and onPageFinished use later.
		this.webView = (WGFWebView) view;
		// The cache-clear request is one-shot: the static flag is reset before the cache is
		// cleared, so only the next page start clears it.
		if (DotWebViewClient.getCacheStatus()) {
			DotWebViewClient.setCacheStatus(false);
			webView.clearCache(true);
		}
		// FIXME: Should use special controller to handle web view
		activity.getGameViewController().showProgressView();
		if (decorator != null) {
			decorator.onPageStarted(view, url, favicon);
		}
	};

	@Override
	public void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler, String host, String realm) {
		if (decorator != null) {
			decorator.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	};

	@Override
	public void onPageFinished(android.webkit.WebView view, String url) {
		activity.getGameViewController().hideProgressView();
		// The error flag is cleared only by the dialog's OK button. Until then, every finished
		// page keeps the view hidden and skips the decorator's onPageFinished.
		if (didReceiveError) {
			// an error is pending, so we hide the webView.
			webView.setVisibility(View.GONE);
		} else {
			// add additional support for sphybrid
			setupElements((WGFWebView) view);
			// show webView if nothing is wrong.
			webView.setVisibility(View.VISIBLE);

			if (decorator != null) {
				decorator.onPageFinished(view, url);
			}
		}
	};

	@Override
	public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
		// If there is an error, alert the user and do nothing else.
		didReceiveError = true;
		notifyError(failingUrl);
	};

	private void notifyError(final String url) {
		AlertDialog.Builder errDialog = new AlertDialog.Builder(activity);
		errDialog.setTitle("We're not able to connect");
		errDialog.setMessage("Please check your network settings and try again.");
		// The dialog cannot be cancelled, so OK is the only way to clear the error flag and
		// reload.
		errDialog.setCancelable(false);
		errDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				didReceiveError = false;
				String startPageUrl = AppConfig.getStartPageURL();
				// The configured start page is preferred; the failing URL is reloaded only when no
				// start page is set.
				webView.loadUrl(startPageUrl != null ? startPageUrl : url);
			}
		});
		errDialog.show();
	}

	@Override
	public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
		// The check is a plain prefix match. Every matching URL is consumed with true, even an
		// unsupported command, which is only logged, so the web view never navigates to it.
		if (url != null && url.startsWith("sphybrid")) {
			try {
				commandExecutor.execute(url);
			} catch (UnsupportedCommandException e) {
				if (Log.isShowDebugLog())
					Log.i(TAG, "Unsupported sphybrid command: " + url);
			}
			return true;
		}

		// The decorator gets the next chance. If it declines, the URL is loaded in this same view
		// and true is returned, so navigation never leaves the view.
		if (decorator != null) {
			if (decorator.shouldOverrideUrlLoading(view, url)) {
				return true;
			}
		}
		if (Log.isShowDebugLog())
			Log.i(TAG, url);
		// not a sphybrid command.
		view.loadUrl(url);
		return true;
	};

	/**
	 * The namespace object is created before the executor's interface script is injected. Because
	 * this runs on every error-free page finish, each page starts with an empty callbackRegistry.
	 */
	public void setupElements(WGFWebView webView) {
		// set up the sphybrid JS namespace and command interfaces
		webView.invokeJS("window.sphybrid = {};" + "window.sphybrid.callbackRegistry = [];");
		webView.invokeJS(commandExecutor.getJSInterfaces());
	}

	/**
	 * Replaces any earlier decorator; passing null turns off all forwarding.
	 */
	public void setDecorator(WebViewClient decorator) {
		this.decorator = decorator;
	}

}
