/*
 * Billing-result observer owned by the dashboard. It maps a purchase outcome to a result page,
 * loads that page through DashboardPageLoader on the UI thread and then unregisters itself.
 */
package com.ralnevan.android.activity;

import app.billing.BillingManager;
import app.billing.BillingRepository;
import app.billing.BillingResult2;
import app.billing.ResultObserver;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;

public final class PurchaseResultObserver extends ResultObserver {
	public final RalnevanDashboardActivity dashboard;

	public PurchaseResultObserver(final RalnevanDashboardActivity parent) {
		this.dashboard = parent;
	}

	@Override
	public final void onResult(final BillingResult2 result) {
		switch (result.status) {
		case FAILED: {
			this.dashboard.runOnUiThread(new DashboardPageLoader (this.dashboard, BillingRepository.getFailedErrorUrl(result.responseCode)));
			break;
		}
		case SUCCEED: {
			String eventPage = "/_coin_iab_done";
			// Only the Google market code switches to "/_vc_iab_done"; a null Platform or any
			// other market keeps "/_coin_iab_done".
			if (Platform.getInstance() != null && Platform.getInstance().marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
				eventPage = "/_vc_iab_done";
			}
			this.dashboard.runOnUiThread(new DashboardPageLoader(this.dashboard, eventPage));
			break;
		}
		case ALREADY_PROCESSED: {
			this.dashboard.runOnUiThread(new DashboardPageLoader ( this.dashboard, BillingRepository.getOrphanErrorUrl()));
			break;
		}
		default:
			break;
		}
		// The dashboard's purchaseObserver is this same instance, created in its constructor, so
		// every result detaches it after one call, including unhandled statuses.
		BillingManager.getInstance().purchaseNotifier.deleteObserver( this.dashboard.purchaseObserver);
	}

}
