/*
 * Click handler for the dashboard's back button: it steps the dashboard's web view back one
 * history entry, and does nothing when there is no history.
 */
package com.ralnevan.android.activity;

import android.view.View;

public final class BackClickListener implements View.OnClickListener {
	public final RalnevanDashboardActivity dashboard;

    public BackClickListener(final RalnevanDashboardActivity parent) {
        super();
        this.dashboard = parent;
    }

    @Override
    public final void onClick(final View v) {
        if (this.dashboard.webView.canGoBack()) {
            this.dashboard.webView.goBack();
        }
    }
}
