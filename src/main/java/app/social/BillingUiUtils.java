/*
 * Starts the purchase UI. When there is no Platform instance or the market is not Google Play, it
 * opens a dashboard page directly. On Google Play it shows a progress indicator and asks
 * BillingManager for the bank UI state, and onShowBankUiState then either shows an error or
 * registers a PurchaseResultObserver and submits a QueryPurchasesTask. The static
 * purchaseResultObserver is overwritten on each attempt that reaches that last branch, and the
 * observer removes itself once it handles a result.
 */
package app.social;

import android.util.Log;

import app.billing.BillingManager;
import app.billing.ConfirmListener;
import app.billing.ProgressHelper;
import app.billing.QueryPurchasesTask;
import app.dialog.ConfirmDialogController;
import app.dialog.ServerSettings;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.iab.RalnevanBillingException;
import com.ralnevan.android.iab.ShowBankUIState;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service;

import java.util.UUID;

public abstract class BillingUiUtils {
    /**
     * The observer most recently registered by onShowBankUiState.
     */
    public static PurchaseResultObserver purchaseResultObserver;

    public static void showPurchaseDialog(final Service.OnDialogComplete listener) {
        // The null check is evaluated first, so marketCode is only read from an existing instance.
        if (Platform.getInstance() == null ||
                Platform.getInstance().marketCode != Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
            openDashboardUrl(listener);
        } else {
            final ProgressHelper progressHelper = new ProgressHelper();
            progressHelper.showProgress("購入準備中です...", null);

            final BillingManager manager = BillingManager.getInstance();
            // The lambda runs when the state query completes, and the progress shown above is
            // dismissed there.
            manager.queryBankUiState((state, serverCode) -> onShowBankUiState(
                    progressHelper,
                    listener,
                    state,
                    serverCode
            ));
        }
    }

    public static void openDashboardUrl(final Service.OnDialogComplete listener) {
        try {
            String endPath = "/_coin_t";
            if (Platform.getInstance().marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) {
                endPath = "/_vc_iab_t";
            }
            final String baseUrl = ((ServerSettings) ServerConfig.getInstance()).apiHost + endPath;
            // Example: off Google Play, with apiHost H and appId A, the url becomes H +
            // "/_coin_t?app_id=A&location=500".
            final String params = "?" + "app_id=" + Platform.getInstance().appId + "&location=" + Integer.toString(500);
            final String url = baseUrl + params;
            // A fresh random requestId ties this dashboard to its DialogDismissObserver, which
            // fires the listener only for a completion event with the same name.
            final String requestId = UUID.randomUUID().toString();
            RalnevanDashboardActivity.openDashboard(
                    requestId,
                    url,
                    new DialogDismissObserver(requestId, listener));
        } catch (SDKException e) {
            e.printStackTrace();
            // If the dashboard can't be opened, the listener is dismissed directly so the caller
            // still hears the flow end; listener may be null.
            if (listener != null) {
                listener.onDismiss();
            }
        }
    }

    public static void onShowBankUiState(final ProgressHelper progressHelper, final Service.OnDialogComplete listener, ShowBankUIState state, int serverCode) {
        // Dismissed before the switch, so the indicator closes for every state.
        progressHelper.dismissProgress();
        switch (state) {
            case FAILED:
                ProgressHelper.showErrorDialog(serverCode);
                break;
            case NOT_ALLOWED:
                ProgressHelper.showOverseasError(null);
                break;
            default:
                // The observer is added before the canStartPurchase check, so it stays registered
                // on the early-return path below too. It is removed only when it receives a
                // result.
                purchaseResultObserver = new PurchaseResultObserver(listener);
                BillingManager.getInstance().purchaseNotifier.addObserver(purchaseResultObserver);
                final BillingManager manager = BillingManager.getInstance();
                // The StringBuilder passed in is not read afterwards here.
                if (!manager.canStartPurchase(new StringBuilder())) {
                    // 端末で決済を利用できない旨のダイアログを表示する
                    ConfirmListener confirmListener = new ConfirmListener();
                    try {
                        ConfirmDialogController.getInstance().show("",
                                "\u3053\u306e\u7aef\u672b\u3067\u306f\u73fe\u5728In App Billing\u6c7a\u6e08\u3092\u5229\u7528\u3067\u304d\u307e\u305b\u3093\u3002\u6642\u9593\u3092\u304a\u3044\u3066\u304b\u3089\u518d\u5ea6\u304a\u8a66\u3057\u304f\u3060\u3055\u3044\uff1b\u307e\u305fGoogle\u30a2\u30ab\u30a6\u30f3\u30c8\u304c\u7aef\u672b\u306b\u8a2d\u5b9a\u3055\u308c\u3066\u3044\u308b\u4e8b\u3092\u3054\u78ba\u8a8d\u304f\u3060\u3055\u3044\u3002",
                                "OK", confirmListener);
                    } catch (SDKException e) {
                        Log.e("RalnevanBillingUiUtils", "showing confirm dialog error:", e);
                        // PurchaseResultObserver answers -1012 with a plain dismiss and no error
                        // page.
                        BillingManager.getInstance().failPurchase(-1012);
                    }
                    // Returning here skips enterSequence, so no QueryPurchasesTask is submitted.
                    return;
                }
                // A RalnevanBillingException fails the purchase with -10014, any other exception
                // with -10015.
                try {
                    manager.enterSequence("NpcbhfJBC-Pending 1-1");
                    // purchaseInProgress is set before submit, so it is already true when QueryPurchasesTask
                    // starts.
                    manager.purchaseInProgress = true;
                    manager.worker.submit(new QueryPurchasesTask(manager));
                } catch (RalnevanBillingException e) {
                    manager.failPurchase(-10014);
                } catch (Exception e) {
                    manager.failPurchase(-10015);
                }
        }
    }
}
