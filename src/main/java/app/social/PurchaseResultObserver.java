/*
 * Receives billing results from BillingManager's purchase notifier after
 * BillingUiUtils.onShowBankUiState registers it. On success it opens a done page that depends on
 * the market. When the result was already processed, it reopens the page chosen by
 * openDashboardUrl for code 400 and opens an orphan-error page for any other code. On failure it
 * opens a per-code error page, except for -1012. Each page opens through the dashboard with a
 * fresh requestId and a DialogDismissObserver, which later forwards the close to the listener.
 */
package app.social;

import app.billing.BillingManager;
import app.billing.BillingResult2;
import app.billing.BillingRepository;
import app.billing.ResultObserver;
import app.dialog.ServerSettings;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;

import java.util.UUID;

/**
 * Turns one billing result into a dashboard page or a plain dismiss, then unregisters itself.
 */
public final class PurchaseResultObserver extends ResultObserver {

    public final Service.OnDialogComplete listener;

    public PurchaseResultObserver(Service.OnDialogComplete listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onResult(BillingResult2 result) {
        final Service.OnDialogComplete l = listener;

        switch (result.status) {
            case SUCCEED:
                String endPath = "/_vc_iab_done";
                // Example: on Google Play the path stays /_vc_iab_done; with no Platform instance
                // or any other market it becomes /_coin_iab_done.
                if (Platform.getInstance() == null
                        || Platform.getInstance().marketCode != Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
                    // Google Play以外はコインの完了画面へ遷移する
                    endPath = "/_coin_iab_done";
                }
                try {
                    final String url = ((ServerSettings) ServerConfig.getInstance()).apiHost + endPath;
                    final String requestId = UUID.randomUUID().toString();
                    RalnevanDashboardActivity.openDashboard(
                            requestId,
                            url,
                            new DialogDismissObserver(requestId, l));
                } catch (SDKException e) {
                    // In this case and in the ones below, a page that can't be opened falls back
                    // to a direct onDismiss, so the listener still hears the flow end; l may be
                    // null.
                    e.printStackTrace();
                    if (l != null) {
                        l.onDismiss();
                    }
                }
                break;
            case ALREADY_PROCESSED:
                // The break inside this branch skips the orphan-error page; openDashboardUrl picks
                // /_vc_iab_t or /_coin_t by market.
                if (result.responseCode == 400) {
                    BillingUiUtils.openDashboardUrl(l);
                    break;
                }
                // The returned path is joined to apiHost the same way as the done paths.
                final String url = BillingRepository.getOrphanErrorUrl();
                try {
                    final String fullUrl = ((ServerSettings) ServerConfig.getInstance()).apiHost + url;
                    final String requestId = UUID.randomUUID().toString();
                    RalnevanDashboardActivity.openDashboard(
                            requestId,
                            fullUrl,
                            new DialogDismissObserver(requestId, l));
                } catch (SDKException e) {
                    e.printStackTrace();
                    if (l != null) {
                        l.onDismiss();
                    }
                }
                break;
            case FAILED:
                int errorCode = result.responseCode;
                // BillingUiUtils passes -1012 to failPurchase when its dialog can't be shown; here
                // it closes without an error page.
                if (errorCode == -1012) {
                    if (l != null) {
                        l.onDismiss();
                    }
                } else {
                    // Every other code, including -10014 and -10015 from BillingUiUtils, gets its
                    // page path from BillingRepository.
                    final String path = BillingRepository.getFailedErrorUrl(errorCode);
                    try {
                        final String fullUrl = ((ServerSettings) ServerConfig.getInstance()).apiHost + path;
                        final String requestId = UUID.randomUUID().toString();
                        RalnevanDashboardActivity.openDashboard(requestId, fullUrl, new DialogDismissObserver(requestId, l));
                    } catch (SDKException e) {
                        e.printStackTrace();
                        if (l != null) {
                            l.onDismiss();
                        }
                    }
                }
                break;
        }
        // Runs after every status, including any without a case above; this observer removes itself,
        // so an observer from an earlier bank UI tap is not left behind.
        BillingManager.getInstance().purchaseNotifier.deleteObserver(this);
    }
}
