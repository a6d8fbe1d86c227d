/*
 * Drives one in-app purchase at a time through the Google Play Billing Library. startPurchase
 * checks readiness and queries the product, launchBillingFlow opens the purchase screen,
 * onPurchasesUpdated checks the returned purchase and hands it to the worker thread, and
 * handleReceipt acts on the server's verdict. A named sequence guards these steps: enterSequence
 * refuses while another is active, and exitSequence clears only a matching name, so each step must
 * exit the previous name before entering its own. Failed purchases end in failPurchase, which
 * resets the shared state and tells observers through purchaseNotifier.
 */
package app.billing;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.ralnevan.android.Platform;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.iab.RalnevanBillingException;
import com.ralnevan.android.iab.ShowBankUIState;
import com.ralnevan.android.iab.RalnevanBillingResult;
import com.ralnevan.android.iab.TraceLogStage;
import com.ralnevan.android.lang.SDKException;

import app.activity.ActivityHolder;
import app.activity.BillingBase;
import app.activity.SdkConfigHolder;

import app.dialog.AlertDialogTask;
import app.dialog.ConfirmDialogController;
import app.dialog.NetworkErrorDialogTask;

import app.support.SdkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class BillingManager extends BillingBase implements PurchasesUpdatedListener, BillingClientStateListener {
    
    /**
     * Process-wide instance returned by getInstance; volatile so a write made on one thread is
     * seen by the worker and callback threads.
     */
    public static volatile BillingManager instance;
    
    // Billing client
    public BillingClient billingClient;
    public ScheduledExecutorService reconnectScheduler;
    
    // State
    public int reconnectAttempts = 0;
    /**
     * Set true by startPurchase and cleared by failPurchase or by the cancel path in
     * onPurchasesUpdated.
     */
    public boolean purchaseInProgress = false;
    public int eventCount = 0;
    public long lastEventTime = 0;
    
    // Helpers
    public final PurchaseNotifier purchaseNotifier = new PurchaseNotifier();
    public final ProgressHelper progressHelper = new ProgressHelper();
    
    // Activity
    public Activity activity = null;
    
    // Billing mode
    public boolean billingDisabled = false;
    
    // Sequence tracking
    public boolean sequenceActive = false;
    /**
     * Name of the active step, for example "NpcbhfJBC-Normal 3"; exitSequence resets it to the
     * text "null", not to a null reference.
     */
    public String sequenceName = "";
    
    // Executors
    public final ExecutorService worker = Executors.newSingleThreadExecutor();
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    
    public static BillingManager getInstance() {
        if (instance == null) {
            new IllegalStateException();
        }
        return instance;
    }
    
    /**
     * Called by the client when its connection drops; a BillingClientConnector runs on scheduler
     * one second later, and if scheduling throws, the exception is dropped.
     */
    @Override
    public final void onBillingServiceDisconnected() {
        try {
            scheduler.schedule(new BillingClientConnector(this), 1, TimeUnit.SECONDS);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        billingResult.getResponseCode();
        billingResult.getDebugMessage();
    }

    public static void launchBillingFlow(BillingManager manager, ArrayList<BillingFlowParams.ProductDetailsParams> paramsList) {
        RemoteLogger.logStage(TraceLogStage.STAGE_3_LAUNCH_BILLING_FLOW);
        
        BillingClient client = manager.billingClient;
        if (client == null) {
            manager.failPurchase(-10002);
            return;
        }
        if (!client.isReady()) {
            manager.failPurchase(-10001);
            return;
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setProductDetailsParamsList(paramsList); 
        
        SdkConfigHolder config = SdkConfigHolder.instance;
        if (config != null) {
            String userId = config.userId;
            if (!userId.isEmpty()) {
                builder.setObfuscatedAccountId(userId);
            }
        }

        BillingFlowParams finalParams = builder.build();
        ActivityHolder holder = ActivityHolder.getInstance();
        Activity currentActivity = holder.getCurrentActivity();
        manager.activity = currentActivity;
        manager.billingClient.launchBillingFlow(currentActivity, finalParams);
    }

    /**
     * Receives the purchase screen's result. It swaps sequence "Normal 2" for "Normal 3"; if
     * another sequence is still active, enterSequence throws and the update is dropped without
     * notifying anyone. Code 0 with a list checks the first purchase, and code 1 reports
     * CANCELLED. Any other code goes to failPurchase unchanged, so 7 fails with 7, and code 0 with
     * a null list also falls here and fails with 0.
     */
    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        RemoteLogger.logStage(TraceLogStage.STAGE_3_1_LAUNCH_BILLING_FLOW_RESPONSE);
        exitSequence("NpcbhfJBC-Normal 2");
        try {
            enterSequence("NpcbhfJBC-Normal 3");
        } catch (RalnevanBillingException e1) {
            return;
        }
        
        if (billingResult.getResponseCode() == 0 && purchases != null) {
            Iterator<Purchase> iterator = purchases.iterator();
            // Only the first purchase of the update is handled
            if (iterator.hasNext()) {
                Purchase purchase = iterator.next();
                RemoteLogger.logStage(TraceLogStage.STAGE_3_2_LAUNCH_BILLING_FLOW_SUCCEED);
                
                // 1 = PURCHASED, 2 = PENDING
                if (purchase.getPurchaseState() != 1) {
                    if (purchase.getPurchaseState() == 2) {
                        RemoteLogger.logStage(TraceLogStage.STAGE_4_4_HANDLE_PENDING_PURCHASE_TRANSACTION);
                        failPurchase(-1027);
                        return;
                    }
                    
                    RemoteLogger.logStage(TraceLogStage.STAGE_4_5_HANDLE_UNSPECIFIED_STATE_PURCHASE);
                    failPurchase(-1029);
                    return;
                }
                
                RemoteLogger.logStage(TraceLogStage.STAGE_4_HANDLE_PURCHASED_PURCHASE);
                PurchaseData purchaseData = new PurchaseData(purchase);
                
                // Both the signed JSON and its signature go into the receipt request, so a missing
                // or empty one fails with -1022 before any network call.
                if (purchaseData.originalJson == null || purchaseData.signature == null || purchaseData.originalJson.length() <= 0 || purchaseData.signature.length() <= 0) {
                    RemoteLogger.logStageWithData(TraceLogStage.STAGE_4_1_HANDLE_PURCHASED_PURCHASE_FAILED, "IAB returned null purchaseData or dataSignature");
                    failPurchase(-1022);
                    return;
                }

                exitSequence("NpcbhfJBC-Normal 3");
                try {
                    enterSequence("NpcbhfJBC-Normal 4");
                    RemoteLogger.logStage(TraceLogStage.STAGE_4_3_HANDLE_PURCHASED_PURCHASE_SUCCEED);
                    RemoteLogger.logStage(TraceLogStage.STAGE_5_SEND_RECEIPT);
                    ProgressHelper progress = progressHelper;
                    Activity currentActivity = activity;
                    if (currentActivity instanceof RalnevanDashboardActivity) {
                        String message = "購入データを\n送信中です...";
                        progress.showProgress(message, currentActivity);
                    } else {
                        String message2 = "購入データを\n送信中です...";
                        progress.showProgress(message2, null);
                    }
                } catch (RalnevanBillingException e3) {
                    RemoteLogger.logStage(TraceLogStage.STAGE_4_2_HANDLE_PURCHASED_PURCHASE_FAILED);
                    failPurchase(-10051);
                    return;
                }
                try {
                    // The rest runs on the single worker thread, so this billing callback returns
                    // at once and receipts are handled one at a time; if the executor rejects the
                    // task, the purchase fails with -1028.
                    worker.submit(new PurchaseFlowTask(this, purchaseData));
                    return;
                } catch (Exception e) {
                    RemoteLogger.logStage(TraceLogStage.STAGE_5_1_SEND_RECEIPT_FAILED);
                    failPurchase(-1028);
                    return;
                }
            }
        } else {
            // Code 1 means the user closed the purchase screen; the steps match failPurchase, but
            // observers get CANCELLED with code 1 instead of FAILED.
            if (billingResult.getResponseCode() == 1) {
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_3_3_LAUNCH_BILLING_FLOW_CANCELLED, "Purchase canceled");
                progressHelper.dismissProgress();
                
                activity = null;
                
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_9_IAB_FINISHED, "1, Purchase canceled");
                
                BillingResult2 result = new BillingResult2(RalnevanBillingResult.Status.CANCELLED, 1, "Purchase canceled");
                purchaseNotifier.notifyResult(result);
                
                abortSequence();
                
                purchaseInProgress = false;
            }
            else {
                String responseMessage = "Purchase failed. Result code: " + billingResult.getResponseCode() + ". Response: " + billingResult.getDebugMessage();
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_3_4_LAUNCH_BILLING_FLOW_FAILED, responseMessage);
                
                int responseCode = billingResult.getResponseCode();
                failPurchase(responseCode);
            }
        }
    }

    /**
     * Clears the sequence only when given null or the current name, so an exit from a step that is
     * no longer current changes nothing: with "Normal 4" active, exitSequence("Normal 3") leaves
     * it active.
     */
    public final void exitSequence(String sequence) {
        if (sequence == null || sequence.equals(sequenceName)) {
            sequenceName = "null";
            sequenceActive = false;
            return;
        }
    }

    /**
     * Handles the verdict from BillingRepository.sendReceipt after it dismisses progress and exits
     * "Normal 4". Code 102 (processed) and 301 (already processed) both enter "Normal 5" and
     * consume the purchase, and 301 is flagged as a retry. Code -1008 (network error or bad reply)
     * shows a retry dialog on the UI thread, using the stored activity or else the current one.
     * Any other code, such as -1010, fails with -10022.
     */
    public static void handleReceipt(BillingManager manager, PurchaseData purchase) {
        BillingResult2 result = BillingRepository.sendReceipt(purchase);
        ProgressHelper progress = manager.progressHelper;
        progress.dismissProgress();
        String sequence = "NpcbhfJBC-Normal 4";
        manager.exitSequence(sequence);
        
        boolean isRetry = false;
        
        switch (result.responseCode) {
            case 102:
                try {
                    sequence = "NpcbhfJBC-Normal 5";
                    manager.enterSequence(sequence);
                    manager.consumePurchase(isRetry, purchase);
                    return;
                } catch (RalnevanBillingException e2) {
                    int code = -10021;
                    manager.failPurchase(code);
                    return;
                }

            case 301:
                isRetry = true;
                try {
                    sequence = "NpcbhfJBC-Normal 5";
                    manager.enterSequence(sequence);
                    manager.consumePurchase(isRetry, purchase);
                    return;
                } catch (RalnevanBillingException e3) {
                    int code2 = -10021;
                    manager.failPurchase(code2);
                    return;
                }

            case -1008:
                Activity currentActivity = manager.activity;
                RemoteLogger.logStage(TraceLogStage.STAGE_5_12_SEND_RECEIPT_SHOW_RETRY_DIALOG);
                
                ResultHandler callback = new ResultHandler(purchase, -1008, currentActivity);
                
                try {
                    ConfirmDialogController dialog = ConfirmDialogController.getInstance();
                    
                    if (currentActivity == null) {
                        ActivityHolder holder = ActivityHolder.getInstance();
                        Activity dialogActivity = holder.getCurrentActivity();
                        
                        dialogActivity.runOnUiThread(new AlertDialogTask(
                            dialog, dialogActivity, 
                            "ネットワークエラー", 
                            "購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。", 
                            "再試行", "キャンセル", 
                            callback
                        ));
                        return;
                    }
                    NetworkErrorDialogTask networkTask = new NetworkErrorDialogTask(dialog, currentActivity, callback);
                    currentActivity.runOnUiThread(networkTask);
                    return;
                } catch (SDKException e) {
                    Log.w("RalnevanBillingUiUtils", "could not show retry-confirmation-dialog.", e);
                    BillingManager.getInstance().failPurchase(-1023);
                    return;
                }

            default:
                int errorCode = -10022;
                manager.failPurchase(errorCode);
                return;
        }
    }

    /**
     * Builds a new client only when there is none or the current one is not ready, so a ready
     * client is kept. With billingDisabled set, the field stays null, and later checks in
     * queryProductDetails and launchBillingFlow fail with -10002. The manager listens for both
     * purchase results and connection changes.
     */
    @Override
    public final void connectBilling(Activity activity) {
        BillingClient client = billingClient;
        if (client == null || !client.isReady()) {
            billingClient = null;
            if (!billingDisabled) {
                billingClient = BillingClient.newBuilder(activity)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
                
                if (!billingClient.isReady()) {
                    billingClient.startConnection(this);
                }
            }
        }
    }

    /**
     * Entry point for a purchase. It records orderId for remote logging and logs a URL-encoded,
     * colon-joined device summary. If canStartPurchase refuses, the reason is logged and an OK
     * dialog is shown, and if the dialog cannot be shown the purchase fails with -1012. Otherwise
     * displayName must parse as a number: "120" gives 120.0, while "abc" fails with -1031.
     */
    public final void startPurchase(String orderId, String productId, String displayName) {
        purchaseInProgress = true;
        RemoteLogger.currentOrderId = orderId;
        
        Platform platform = Platform.getInstance();
        String deviceInfo = Build.DEVICE + ":" + 
                           platform.mobileCarrier + ":" + 
                           Platform.getPrimaryAbi() + ":" + 
                           Build.VERSION.RELEASE + ":" + 
                           platform.versionName + ":" + 
                           SdkInfo.getSdkVersion() + ":" + 
                           platform.appId;
        
        String encoded = "";
        try {
             encoded = URLEncoder.encode(deviceInfo, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            
        }
        RemoteLogger.logStageWithData(TraceLogStage.STAGE_1_IAB_START, encoded);

        StringBuilder errorMsg = new StringBuilder();
        if (canStartPurchase(errorMsg)) {
            double price;
            try {
                price = Double.parseDouble(displayName);
            } catch (NumberFormatException e2) {
                RemoteLogger.logStageWithData(TraceLogStage.STAGE_1_2_IAB_START_FAILED, "Can not parse Ralnevan unitPrice String to double.");
                failPurchase(-1031);
                return;
            }
            
            try {
                enterSequence("NpcbhfJBC-Normal 1-2");
                queryProductDetails(productId, price);
            } catch (RalnevanBillingException ralnevanException) {
                // abortSequence force-clears the active sequence before the purchase fails with
                // -10031.
                abortSequence();
                failPurchase(-10031);
            }
        } else {
            RemoteLogger.logStageWithData(TraceLogStage.STAGE_1_1_IAB_START_FAILED, errorMsg.toString());
            
            ConfirmListener listener = new ConfirmListener();
            try {
                String title = "";
                String message = "この端末では現在In App Billing決済を利用できません。時間をおいてから再度お試しください；またGoogleアカウントが端末に設定されている事をご確認ください。";
                ConfirmDialogController.getInstance().show(title, message, "OK", listener);
            } catch (SDKException sdkException) {
                Log.e("RalnevanBillingUiUtils", "showing confirm dialog error:", sdkException);
                BillingManager.getInstance().failPurchase(-1012);
            }
        }
    }

    /**
     * Starts an asynchronous details query for one in-app product and returns at once;
     * ProductDetailsFlowListener receives the answer together with productId and price. Progress
     * is shown with no activity before the query starts. A missing client fails with -10002 and an
     * unready one with -10001.
     */
    public final void queryProductDetails(String productId, double price) {
        RemoteLogger.logStage(TraceLogStage.STAGE_2_QUERY_PRODUCT_DETAILS);
        
        int errorCode = 0;
        
        if (billingClient == null) {
            errorCode = -10002;
        } else if (!billingClient.isReady()) {
            errorCode = -10001;
        } else {
            ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType("inapp")
                    .build());
            
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(products)
                    .build();
            
            ProgressHelper progress = progressHelper;
            String message = "商品情報\n取得中です...";
            progress.showProgress(message, null);
            
            ProductDetailsFlowListener listener = new ProductDetailsFlowListener(this, productId, price);
            billingClient.queryProductDetailsAsync(params, listener);
            return;
        }
        
        failPurchase(errorCode);
    }
    
    /**
     * Consumes the purchase token so the product can be bought again. ConsumeAfterPurchaseListener
     * gets isRetry and a label in the form orderId(token), such as "A1(xyz)".
     */
    public final void consumePurchase(boolean isRetry, PurchaseData purchase) {
        RemoteLogger.logStage(TraceLogStage.STAGE_6_CONSUME_PURCHASED_PRODUCT);
        StringBuilder reqData = new StringBuilder();
        reqData.append(purchase.orderId).append("(").append(purchase.purchaseToken).append(")");
        
        ConsumeParams params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build();
        
        billingClient.consumeAsync(params, new ConsumeAfterPurchaseListener(this, isRetry, reqData.toString(), purchase));
    }

    /**
     * Writes the reason for a refusal into builder, which startPurchase logs. The checks run in
     * order: disabled billing refuses with no message, then an active sequence, then a missing,
     * unready or unconnected client.
     */
    public final boolean canStartPurchase(StringBuilder builder) {
        if (billingDisabled) {
            return false;
        }
        if (sequenceActive) {
            builder.append("Can't start purchase sequence because ");
            builder.append(sequenceName).append(" is in progress.");
            return false;
        }

        if (billingClient == null) {
            builder.append("billing service unbound now..");
            return false;
        } else if (!billingClient.isReady()) {
            builder.append("BillingClient is not ready.");
            return false;
        } else if (billingClient.getConnectionState() != 2) {
            // 2 = BillingClient.ConnectionState.CONNECTED
            builder.append("BillingClient is not connected.");
            return false;
        }
        
        return true;
    }

    /**
     * Common ending for failed purchases: dismisses progress, forgets the activity, logs the code,
     * notifies observers with FAILED, force-clears any sequence and marks no purchase in progress.
     * The code is either a billing response code or a negative internal code such as -10001.
     */
    public final void failPurchase(int responseCode) {
        progressHelper.dismissProgress();
        
        activity = null;
        
        RemoteLogger.logStageWithData(TraceLogStage.STAGE_9_IAB_FINISHED, Integer.toString(responseCode));
        
        BillingResult2 result = new BillingResult2(RalnevanBillingResult.Status.FAILED, responseCode);
        purchaseNotifier.notifyResult(result);
        
        abortSequence();
        purchaseInProgress = false;
    }

    /**
     * Passes null to exitSequence, which clears the sequence whatever its name, after warning if
     * one was active.
     */
    public final void abortSequence() {
        if (sequenceActive) {
            Log.w("RalnevanBillingLifecycle", "Force exit from " + sequenceName + " sequence.");
        }
        exitSequence(null);
    }
    
    /**
     * Only one sequence may be active. Entering while one is active throws with code -1011 and
     * leaves the current name unchanged.
     */
    public final void enterSequence(String sequenceName) throws RalnevanBillingException {
        if (sequenceActive) {
            StringBuilder msg = new StringBuilder();
            msg.append("Cannot enter into ").append(sequenceName).append(" sequence.");
            throw new RalnevanBillingException(-1011, msg.toString());
        }
        this.sequenceName = sequenceName;
        sequenceActive = true;
    }

    /**
     * Reads the billing config. Country "JP" gives ALLOWED, any other country gives NOT_ALLOWED,
     * and a non-zero response or a missing config gives FAILED. The callback also receives the raw
     * response code, for example FAILED with 2 when the service is unavailable.
     */
    public final void queryBankUiState(BankUiCallback callback) {
        GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
        
        billingClient.getBillingConfigAsync(params, (billingResult, billingConfig) -> {
            ShowBankUIState status;
            ShowBankUIState stateEnum;
            
            int responseCode = billingResult.getResponseCode();
            
            if (responseCode == 0 && billingConfig != null) {
                String countryCode = billingConfig.getCountryCode();
                boolean isJapan = countryCode.equals("JP");
                
                if (isJapan) {
                    stateEnum = ShowBankUIState.ALLOWED;
                } else {
                    stateEnum = ShowBankUIState.NOT_ALLOWED;
                }
                status = stateEnum;
            } else {
                status = ShowBankUIState.FAILED;
            }
            
            callback.onShowBankUiState(status, responseCode);
        });
    }
}
