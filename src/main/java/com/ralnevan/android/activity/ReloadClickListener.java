/*
 * Click handler for the dashboard's reload button; it reloads the page currently shown in the
 * dashboard's web view.
 */
package com.ralnevan.android.activity;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener {
	public final RalnevanDashboardActivity dashboard;

    public ReloadClickListener(final RalnevanDashboardActivity parent) {
        super();
        this.dashboard = parent;
    }

    @Override
    public final void onClick(final View v) {
        this.dashboard.webView.reload();
    }
}
