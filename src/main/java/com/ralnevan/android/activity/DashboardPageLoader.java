/*
 * Runnable that points the dashboard's web view at a page on the configured API host;
 * PurchaseResultObserver builds one for each billing result and runs it on the UI thread.
 */
package com.ralnevan.android.activity;

import android.util.Log;

import app.dialog.ServerSettings;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.lang.SDKException;

import java.net.URI;
import java.net.URISyntaxException;

public final class DashboardPageLoader implements Runnable {
	public final RalnevanDashboardActivity dashboard;
	public final String pagePath;

    public DashboardPageLoader(final RalnevanDashboardActivity parent, final String pagePath) {
        super();
        this.dashboard = parent;
        this.pagePath = pagePath;
    }

    @Override
    public final void run() {
		try {
			LoginController.getInstance().onLogoutComplete();
			// The path is appended to the API host as is, so a path such as "/_coin_iab_done"
			// supplies its own leading slash.
			final String url = ((ServerSettings) ServerConfig.getInstance()).apiHost + this.pagePath;
			// After onDestroy the dashboard's webView is null, so a result that arrives then loads
			// nothing.
			if (this.dashboard.webView != null) {
				try {
					final URI uri = new URI ( url );
					if (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https")) {
						Log.e("RalnevanDashboardActivity", "Invalid URL format");
						return;
					}
					this.dashboard.webView.loadUrl(url);
					return;
				}	catch(final URISyntaxException ex) {
					ex.printStackTrace();
					return;
				}
			}
		} catch (SDKException e) {
			Log.w("RalnevanDashboardActivity", "cannot show coin purchase complete page.", e);
		}
    }
}
