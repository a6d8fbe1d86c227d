/*
 * Drives Google Play In-app Billing v3 purchases and forwards each receipt to the game's own
 * server. startPurchase asks the bound billing service for a buy intent and launches it.
 * handlePurchaseResult receives the outcome, parses the receipt and hands it to PurchaseTask,
 * which posts it over HTTP, consumes the item on success and maps the server status to a result
 * code. consumeOrphanedPurchases queries owned items on a worker thread and resends the first one
 * the same way. A single sequence flag lets only one of these steps run at a time, and the flows
 * end in finishPurchase, which turns the code into a listener callback and clears the flag and
 * listener; ActivityHolder binds and rebinds the billing service as activities register with
 * ActivityStorage.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.android.activity.GoogleInAppBillingV3Activity;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.StringResources;
import com.ralnevan.android.utils.Tracker2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillingV3Controller implements Plugin
{
    /**
     * Callbacks chosen by finishPurchase from the result code: onAlreadyProcessed for -2, -3 and
     * -4, onSuccess for -1 and 0, and onFailure for any other code except 1 (user cancel), which
     * gets no callback at all.
     */
    public static interface PurchaseListener {
        void onSuccess();
        void onAlreadyProcessed(int code);
        void onFailure(final int code, final String msg);
    }

    /**
     * Carries a billing or helper response code with a message; callers catch it and pass both
     * fields straight to finishPurchase. As an inner class, each instance is tied to a controller.
     */
    public class IabException extends Exception {
        private static final long serialVersionUID = 5124269356870952682L;
        public int response;
        public String message;
        public IabException(final int response, final String message) {
            this.response = response;
            this.message = message;
        }
    }
    
    static String TAG = "GoogleInAppBillingV3Controller";
    
    /**
     * Singleton slot; createInstance overwrites it on every call, so an earlier instance is simply
     * dropped.
     */
    private static GoogleInAppBillingV3Controller instance = null;
    
    /**
     * Listener of the purchase in progress; set by startPurchase or consumeOrphanedPurchases and
     * cleared by finishPurchase once a callback has been chosen.
     */
    private PurchaseListener listener;
    /**
     * Single-run guard: true while any named sequence (IAB Purchase, Get Purchases, Coin Purchase)
     * is between beginSequence and endSequence.
     */
    private boolean sequenceActive = false;
    /**
     * Name of the active sequence, used only in log messages and in the mismatch check in
     * endSequence.
     */
    private String currentSequence = "";

    /**
     * Holds the latest one-shot timer from startPollingTimer; each call replaces the reference.
     */
    private Timer purchaseTimer = null;

    /**
     * Returns a fixed relative path with no query string.
     */
    public static String getDoneUrl()
    {
        return "/_coin_iab_done";
    }
    
    /**
     * Builds a relative error URL flagged as an already-processed purchase, ending with the app id
     * from GameConfig; for app id 42 it returns /_coin_iab_err?Err=1&ErrProcessedCoin=1&app_id=42.
     */
    public static String getErrorProcessedUrl()
    {
        return "/_coin_iab_err?Err=1&ErrProcessedCoin=1&app_id=" + GameConfig.getInstance().getAppId();
    }
    
    /**
     * Same form as getErrorProcessedUrl, but with the ErrFailedCoin flag instead.
     */
    public static String getErrorFailedUrl()
    {
        return "/_coin_iab_err?Err=1&ErrFailedCoin=1&app_id=" + GameConfig.getInstance().getAppId();
    }

    private GoogleInAppBillingV3Controller() {
    }
    
    /**
     * Each call creates a fresh controller and replaces the stored one, so the listener, sequence
     * state and service binding held by the old one are no longer reachable through getInstance.
     */
    public static GoogleInAppBillingV3Controller createInstance()
    {
        instance = new GoogleInAppBillingV3Controller();
        return instance;
    }
    
    public static boolean hasInstance()
    {
        return (instance != null);
    }
    
    /**
     * Returns null, after logging a warning with a stack trace, if createInstance has not run yet.
     */
    public static GoogleInAppBillingV3Controller getInstance() {
        if (instance == null) {
            Logger.w(TAG, "GoogleInAppBillingV3Controller's instance is not created yet.", new IllegalStateException());
        }
        return instance;
    }

    /**
     * Returns false when no instance exists; otherwise returns the enabled flag, which starts true
     * and changes only when the isBillingSupported check runs after the service connects.
     */
    public static boolean isBillingEnabled()
    {
        return hasInstance() ? getInstance().enabled : false;
    }

    /**
     * True only for the GOOGLE_ANDROID_MARKET and DAUM market codes; a NullPointerException from
     * the config lookup is swallowed and gives false.
     */
    public static boolean isGoogleMarket() {
        boolean ret = false;
        try {
            Ralnevan.MarketCode marketcode = GameConfig.getInstance().getMarketCode();
            if (marketcode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET || marketcode == Ralnevan.MarketCode.DAUM) {
                ret = true;
            }
        } catch (final NullPointerException e) {
        }
        return ret;
    }
    
    /**
     * Starts false, so canStartPurchase refuses every purchase until onServiceConnected confirms
     * in-app billing support.
     */
    boolean billingSupported;
    /**
     * Set in onServiceConnected and set to null in onServiceDisconnected; queryPurchases,
     * createBuyIntent and consumePurchase all call through it.
     */
    IInAppBillingService billingService;
    /**
     * Reported by isBillingEnabled; unlike billingSupported it is true before the service
     * connects.
     */
    private boolean enabled = true;
    
    /**
     * Only registers activityHolder with ActivityStorage; binding happens later in its
     * onRegistered callback, so billingSupported stays false until then.
     */
    @Override
    public void initialize(final Activity activity) {
        Logger.d(TAG, "GoogleInAppBillingV3Controller.initialize()");
        ActivityStorage.getInstance().register(activityHolder);
    }

    /**
     * Connection of the current binding; a non-null value means bound, and unbindBillingService
     * uses it to release the binding.
     */
    private ServiceConnection serviceConnection;
    
    /**
     * Tracking key passed to every Tracker2 call; startPurchase sets it to the caller's key and
     * consumeOrphanedPurchases sets it to an empty string.
     */
    String orderId = null;

    /**
     * Finds an owned but unconsumed in-app item and resends its receipt. The listener is stored
     * before the capability check. The Get Purchases sequence is held only while getPurchases runs
     * on a new thread, and then the first owned purchase goes to showResendDialog. With none owned
     * it finishes with -4, which finishPurchase reports through onAlreadyProcessed.
     */
    public final void consumeOrphanedPurchases(final PurchaseListener listener) {
        //Itemコードを取得して強制的に消費する
        this.listener = listener;
        orderId = "";
        Tracker2.track(orderId, "08:checkIABOrphanedReceipt");
        if (canStartPurchase()) {
            Logger.d(TAG, "launching Consume unconsumed item flow");
            try {
                // The sequence ends inside the worker thread right after the query, so the later
                // resend can begin its own Coin Purchase sequence.
                beginSequence("Get Purchases");
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final List<Purchase> purchases = queryPurchases();
                            endSequence("Get Purchases");
                            // Only the first purchase is resent; any others remain owned until a
                            // later call.
                            if (purchases.size() > 0) {
                                showResendDialog(purchases.get(0));
                            } else {
                                finishPurchase(-4, "Item not owned.");
                            }
                        } catch (final IabException e) {
                            Logger.e(TAG, e.message + "\nDesc: " + describeResponseCode(e.response), e);
                            // When a listener is present, finishPurchase also clears the Get
                            // Purchases sequence that is still active on this path.
                            finishPurchase(e.response, e.message);
                        }
                    }
                })).start();
            } catch (final IabException e) {
                Logger.e(TAG, e.message + "\nDesc: " + describeResponseCode(e.response), e);
                finishPurchase(e.response, e.message);
            }
        } else {
            showUnsupportedDialog(listener);
        }
    }

    // Asks the user to resend a purchase that was not processed yet
    private void showResendDialog(final Purchase purchase) {
        final String title = localize("注文データ再送");
        final String msg = localize("処理が完了していない注文データがあるため、\n注文データを再送します");
        final String ok = localize("送信");
        // The receipt is sent only when the user confirms; if the dialog cannot be shown, it is
        // sent at once without asking.
        final DialogManager.ConfirmCallback callback = new DialogManager.ConfirmCallback() {
            @Override
            public void onConfirm() {
                sendReceipt(purchase);
            }
        };
        try {
            DialogManager.getInstance().showDialog(title, msg, ok, callback);
        } catch (final SDKException e) {
            Logger.e(TAG, "show resending dialog failed.", e);
            sendReceipt(purchase);
        }
    }

    /**
     * Tells the user billing is unavailable, then finishes with -1012 through the given listener.
     * The listener is passed explicitly because startPurchase has not stored it on this path. The
     * same code is reported if the dialog cannot be shown.
     */
    private void showUnsupportedDialog(final PurchaseListener listener) {
        final String msg = localize("この端末ではIn App Billing決済を利用できません。管理者にお問い合わせください。");
        final String ok = localize("OK");
        try {
            DialogManager.getInstance().showDialog("", msg, ok, new DialogManager.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    Logger.i(TAG, "confirmed:" + msg);
                    //not supported
                    Logger.w(TAG, "BillingService is not supported in this console.");
                    finishPurchase(-1012, "BillingService is not supported in this console.", listener);
                }
            });
        } catch (final SDKException e) {
            Logger.e(TAG, "showing confirm dialog error:", e);
            finishPurchase(-1012, "BillingService is not supported in this console.", listener);
        }
    }

    /**
     * Starts a purchase. It tracks device and app details, checks that billing is supported and no
     * sequence is active, builds a developer payload from key and unitPrice, gets a buy intent and
     * starts it from the current top activity. The IAB Purchase sequence stays active after this
     * returns; it ends in handlePurchaseResult or finishPurchase.
     */
    public final void startPurchase(final String key, final String itemId, final String unitPrice, final PurchaseListener listener) {
        final GameConfig config = GameConfig.getInstance();
        // Colon-joined client version, bundle id, device model, OS version, game name and
        // language, URL-encoded for the tracker.
        final String msg = GameConfig.getClientVersion() + ":" + config.getBundleId() + ":" + GameConfig.getDeviceModel() + ":" + GameConfig.getOsVersion() + ":" + config.getGameName() + ":" + GameConfig.getLanguage();
        String encodedMsg = "";
        // An UnsupportedEncodingException would leave encodedMsg empty; Java requires every
        // platform to support UTF-8.
        try {
            encodedMsg = URLEncoder.encode(msg, "UTF-8");
        } catch (final UnsupportedEncodingException e) {
            // ignore
        }

        orderId = key;
        Tracker2.track(orderId, "01:ngCommandReceived", encodedMsg);
        if (canStartPurchase()) {
            // The listener is stored only here, after the check; the unsupported path hands it to
            // showUnsupportedDialog directly.
            this.listener = listener;
            final String purchasePayload = buildPurchasePayload(key, unitPrice);
            Logger.d(TAG, "launching IAB purchase flow: " + itemId + " : " + purchasePayload);
            try {
                beginSequence("IAB Purchase");
                final Intent intent = createBuyIntent(itemId, purchasePayload);
                Tracker2.track(orderId, "02:launchingIABActivity");
                // Launched with startActivity, not for a result; the target is the
                // GoogleInAppBillingV3Activity intent built in createBuyIntent.
                activityHolder.getCurrentActivity().startActivity(intent);
            } catch (final IabException e) {
                Logger.e(TAG, e.message + "\nDesc: " + describeResponseCode(e.response), e);
                finishPurchase(e.response, e.message);
            }
        } else {
            showUnsupportedDialog(listener);
        }
    }

    /**
     * Collects every owned in-app purchase by paging getPurchases with the continuation token
     * until the service returns a null or empty one. Pages are appended in order. A non-OK code,
     * or a bundle missing any of the three lists, throws and discards the pages already read.
     */
    final List<Purchase> queryPurchases() throws IabException {
        final ArrayList<Purchase> ret = new ArrayList<GoogleInAppBillingV3Controller.Purchase>();
        String contToken = null;
        do {
            Logger.d(TAG, "Calling getPurchases with continuation token: " + contToken);
            final Activity activity = activityHolder.getCurrentActivity();
            final Bundle ownedItems;
            try {
                // Uses API version 3, the package of the current top activity and item type inapp;
                // the first call passes a null token.
                ownedItems = billingService.getPurchases(3, activity.getPackageName(), ITEM_TYPE_INAPP, contToken);
            } catch (final RemoteException e) {
                Logger.e(TAG, "Remote error on getPurchases().", e);
                throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
            }

            final int response = getResponseCode(ownedItems);
            Logger.d(TAG, "Owned items response: " + String.valueOf(response));
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Logger.w(TAG, "getPurchases() failed: " + describeResponseCode(response));
                throw new IabException(response, "getPurchases() failed.");
            } else if (!ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST) || !ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
                Logger.e(TAG, "Bundle returned from getPurchases() doesn't contain required fields.");
                throw new IabException(IABHELPER_BAD_RESPONSE, "Corrupted response received on getPurchases().");
            }
            final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            final ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The signature at each index is paired with the purchase data at the same index.
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                final String purchaseData = purchaseDataList.get(i);
                final String signature = signatureList.get(i);
                // parse returns null for a null pair or malformed JSON, and that null is added to
                // the list unchanged.
                final Purchase purchase = Purchase.parse(purchaseData, signature);
                ret.add(purchase);
                Logger.d(TAG, "Added unconsumed receipt: " + purchaseData);
            }
            contToken = ownedItems.getString(RESPONSE_INAPP_CONTINUATION_TOKEN);
            Logger.d(TAG, "Continuation token: " + contToken);
        } while (!TextUtils.isEmpty(contToken));
        return ret;
    }

    /**
     * Handles the buy activity's outcome. The requestCode argument is compared with
     * Activity.RESULT_OK (-1) and RESULT_CANCELED (0), and the billing response is read from the
     * RESPONSE_CODE extra. Only when both are OK is the receipt parsed and sent; every other
     * combination ends in finishPurchase. It always returns true.
     */
    public final boolean handlePurchaseResult(final int requestCode, final Intent data) {
        Tracker2.track(orderId, "04:invokeIABGotReceipt");
        // Ends IAB Purchase first so that sendReceipt can begin the Coin Purchase sequence without
        // hitting the single-sequence guard.
        endSequence("IAB Purchase");
        if (data == null) {
            Logger.e(TAG, "Null data in IAB activity result.");
            Tracker2.track(orderId, "04-1:invokeIABGotReceiptFailed", "Null data in IAB result");
            finishPurchase(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            int response;
            // A missing extra is treated as OK. Integer and Long are accepted, with Long narrowed
            // to int, and any other type throws a RuntimeException out of this method.
            final Object o = data.getExtras().get(RESPONSE_CODE);
            if (o == null) {
                Logger.e(TAG, "Intent with no response code, assuming OK (known issue)");
                response = BILLING_RESPONSE_RESULT_OK;
            } else if (o instanceof Integer) {
                response = ((Integer) o).intValue();
            } else if (o instanceof Long) {
                response = (int) ((Long) o).longValue();
            } else {
                Logger.e(TAG, "Unexpected type for intent response code.");
                Logger.e(TAG, o.getClass().getName());
                throw new RuntimeException("Unexpected type for intent response code: " + o.getClass().getName());
            }
            // Example: requestCode -1 with response 0 sends the receipt; requestCode -1 with
            // response 7 finishes with 7 and reaches onFailure; requestCode 0 with response 1
            // finishes with 1, which gets no callback.
            if (requestCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                final String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                final String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
                final Purchase purchase = Purchase.parse(purchaseData, dataSignature);
                if (purchase == null) {
                    Logger.e(TAG, "BUG: either signedData or signature is null.");
                    Logger.d(TAG, "Extras: " + data.getExtras().toString());
                    Tracker2.track(orderId, "04-2:invokeIABGotReceiptFailed", "IAB returned null purchaseData or dataSignature");
                    finishPurchase(IABHELPER_UNKNOWN_ERROR2, "IAB returned null purchaseData or dataSignature");
                } else {
                    Logger.d(TAG, "Successful receiving resultCode from purchase activity.");
                    Logger.d(TAG, "Signed data: " + purchase.signedData);
                    Logger.d(TAG, "Signature: " + purchase.signature);
                    Logger.d(TAG, "Extras: " + data.getExtras());
                    Tracker2.track(orderId, "04-3:invokeIABGotReceiptSuccess");
                    sendReceipt(purchase);
                }
            } else if (requestCode == Activity.RESULT_OK) {
                // result code was OK, but in-app billing response was not OK.
                final String msg = "Result code was OK but in-app billing response was not OK: " + describeResponseCode(response);
                Logger.w(TAG, msg);
                Tracker2.track(orderId, "04-4:invokeIABFailed", msg);
                finishPurchase(response, "Problem purchashing item.");
            } else if (requestCode == Activity.RESULT_CANCELED) {
                final String msg = "Purchase canceled - Response: " + describeResponseCode(response);
                Logger.d(TAG, msg);
                Tracker2.track(orderId, "04-5:invokeIABCanceled", msg);
                finishPurchase(response, "Purchase canceled.");
            } else {
                // Any other result code is reported as -1006, whatever the billing response was.
                final String msg = "Purchase failed. Result code: " + Integer.toString(requestCode) + ". Response: " + describeResponseCode(response);
                Logger.e(TAG, msg);
                Tracker2.track(orderId, "04-6:invokeIABFailed", msg);
                finishPurchase(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        return true;
    }

    /**
     * Begins the Coin Purchase sequence and runs PurchaseTask on the given receipt; if another
     * sequence is active, the -1011 error goes to finishPurchase instead.
     */
    private void sendReceipt(final Purchase purchase) {
        Logger.d(TAG, "launching MobaCoin purchase flow: " + purchase.signedData + " : " + purchase.signature);
        Tracker2.track(orderId, "05:invokeIABSendReceipt");
        try {
            beginSequence("Coin Purchase");
            final PurchaseTask task = new PurchaseTask();
            task.execute(purchase);
        } catch (final IabException e2) {
            Logger.e(TAG, e2.message + "\nDesc: " + describeResponseCode(e2.response), e2);
            finishPurchase(e2.response, e2.message);
        }
    }

    /**
     * Public entry point that falls back to the stored listener.
     */
    public final void finishPurchase(final int resultCode, final String message) {
        finishPurchase(resultCode, message, null);
    }

    /**
     * An explicit listener takes precedence over the stored one. The code selects the callback:
     * -2, -3 and -4 go to onAlreadyProcessed; -1 (Activity.RESULT_OK) and 0 go to onSuccess; 1
     * (user cancel) gets nothing; anything else goes to onFailure. With no listener at all, only a
     * warning is logged and the sequence state is left unchanged.
     */
    private void finishPurchase(final int resultCode, final String message, PurchaseListener listner) {
        if (listner == null) {
            listner = this.listener;
        }

        Logger.d(TAG, "onPurchaseFinished: " + resultCode + ", " + message);
        Tracker2.track(orderId, "09:IABFinished", resultCode + ", " + message);
        if (listner == null) {
            Logger.w(TAG, "onPurchaseFinished callback listener is null.");
        } else {
            switch (resultCode) {
                case IABPURCHASE_SUCCESS_BUT_PROCESSED:
                    // fall through
                case IABPURCHASE_PROCESSED_OK:
                    // fall through
                case IABPURCHASE_SUCCESS_AND_CONSUMED:
                    listner.onAlreadyProcessed(resultCode);
                    break;
                case Activity.RESULT_OK:
                    // fall through
                case BILLING_RESPONSE_RESULT_OK:
                    listner.onSuccess();
                    break;
                case BILLING_RESPONSE_RESULT_USER_CANCELED:
                    break;
                default:
                    listner.onFailure(resultCode, message);
                    break;
            }
            // Cleared even when an explicit listener was used, so a stored listener from an
            // earlier call is dropped here too.
            this.listener = null;
            if (sequenceActive) {
                Logger.w(TAG, "Force exit from " + currentSequence + " sequence.");
            }
            endSequence(null);
        }
    }

    /**
     * Logs each reason separately, then requires both billing support from the service check and
     * no active sequence.
     */
    private boolean canStartPurchase() {
        if (!billingSupported) {
            Logger.w(TAG, "cannot purchase in the device.");
        }
        if (sequenceActive) {
            Logger.w(TAG, "Can't start purchase sequence because " + currentSequence + " is in progress.");
        }
        return billingSupported && !sequenceActive;
    }

    /**
     * Outcome of PurchaseTask: a code that finishPurchase later maps to a listener callback, plus
     * a message.
     */
    public final static class BillingResult {
        public int code;
        public String message;
        
        public static BillingResult create(final int code, final String msg) {
            BillingResult ret = new BillingResult();
            ret.code = code;
            ret.message = msg;
            return ret;
        }
    }

    /**
     * Sends a receipt to the game server off the UI thread. onPreExecute shows a spinner and
     * doInBackground posts the receipt and interprets the reply. onPostExecute then dismisses the
     * spinner, ends Coin Purchase, and either offers a retry for -1008 or calls finishPurchase.
     * Only the first Purchase argument is used.
     */
    public final class PurchaseTask extends AsyncTask<Purchase, Integer, BillingResult> {
        @Override
        protected final BillingResult doInBackground(final Purchase... purchases) {
            return sendPurchaseData(purchases);
        }

        private ProgressDialog progressDialog;

        /**
         * Runs on the UI thread for each publishProgress step; if the ActivityStorage activity
         * changed since the dialog was shown, the dialog is reopened on the new one.
         */
        @Override
        protected final void onProgressUpdate(final Integer[] values) {
            Logger.v(TAG, "PurchaseTask progress:" + values[0]);
            if (ActivityStorage.getInstance().getActivity() != activity) {
                showProgress();
            }
        }

        /**
         * Dismisses any open dialog, then shows a non-cancelable spinner on the ActivityStorage
         * activity and records that activity. With no activity, nothing is shown and the field
         * stays null.
         */
        private void showProgress() {
            dismissProgress();
            final Activity currentActivity = ActivityStorage.getInstance().getActivity();
            if (currentActivity != null) {
                activity = currentActivity;
                this.progressDialog = new ProgressDialog(currentActivity);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                this.progressDialog.setMessage(localize("購入データを\n送信中です..."));
                this.progressDialog.setCancelable(false);
                this.progressDialog.show();
            }
        }

        /**
         * Resets the activity together with the dialog, so the next onProgressUpdate tries to show
         * the dialog again if an activity is available.
         */
        private void dismissProgress() {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                activity = null;
            }
        }

        /**
         * Activity that owns progressDialog; onProgressUpdate compares it with the current one.
         */
        private Activity activity;

        @Override
        protected final void onPreExecute() {
            Logger.d(TAG, "sending purchase data...");
            Tracker2.track(orderId, "06:sendIABReceipt");
            showProgress();
        }

        /**
         * Kept so that the retry in onPostExecute can resend the same purchase.
         */
        Purchase purchaseData;

        /**
         * Posts the receipt and maps the outcome to a BillingResult. Transport failures, a null
         * response, a non-200 status, an unreadable body and invalid JSON all give -1008, which
         * onPostExecute turns into a retry prompt. A 200 reply is switched on its JSON status
         * field.
         */
        private BillingResult sendPurchaseData(final Purchase... purchases) {
            BillingResult result = null;
            this.purchaseData = purchases[0];
            // Progress values 0, 10, 50, 60, 70 and 90 mark the steps; onProgressUpdate only logs
            // them and may move the dialog.
            publishProgress(0);
            final String body = buildRequestBody(purchaseData);
            Logger.d(TAG, "Http request body is " + body);
            publishProgress(10);

            HttpResponse resp;
            try {
                Tracker2.track(orderId, "06-1:sendIABReceipt", this.purchaseData.signedData);
                resp = postRequest(body);
                Tracker2.track(orderId, "06-2:sendIABReceiptDone");
                publishProgress(50);
            } catch (final ClientProtocolException e) {
                Logger.e(TAG, "doSendRequest error", e);
                Tracker2.track(orderId, "06-3:sendIABReceiptFailed");
                return BillingResult.create(-1008, "Network error on doSendRequest()");
            } catch (final IOException e) {
                Logger.e(TAG, "doSendRequest error", e);
                Tracker2.track(orderId, "06-4:sendIABReceiptFailed");
                return BillingResult.create(-1008, "Network error on doSendRequest()");
            }
            if (resp != null && resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Logger.d(TAG, "sendPurchseRequest networking is ok.");
                final HttpEntity respEntity = resp.getEntity();
                String respBody;
                try {
                    respBody = EntityUtils.toString(respEntity, "UTF-8");
                } catch (final Exception e) {
                    Logger.e(TAG, "internal error", e);
                    Tracker2.track(orderId, "06-6:sendIABReceiptFailed");
                    return BillingResult.create(-1008, "Unexpected response was found.");
                }
                Logger.d(TAG, "Http response is " + respBody);
                publishProgress(60);

                JSONObject respJson;
                try {
                    respJson = new JSONObject(respBody);
                } catch (final JSONException e) {
                    Logger.e(TAG, "Http response is not right json:" + respBody);
                    Tracker2.track(orderId, "06-7:sendIABReceiptFailed");
                    return BillingResult.create(-1008, "Response json error");
                }

                // A missing status defaults to 500, which falls to the default branch and gives
                // -1013.
                final int status = respJson.optInt("status", 500);
                switch (status) {
                    // The server accepted the receipt: the activity-closing timer starts, then the
                    // item is consumed. The result is -1 if consumption worked and 0 if not, and
                    // finishPurchase reports both through onSuccess.
                    case 0:
                        Logger.i(TAG, "This purchase data was processed successfully.");
                        Tracker2.track(orderId, "06-8:sendIABReceiptSuccess");
                        // Scheduled before consuming, so the current activity is closed about five
                        // seconds later whatever consumePurchase returns.
                        startPollingTimer();
                        publishProgress(70);
                        if (consumePurchase(purchaseData)) {
                            Tracker2.track(orderId, "06-9:sendIABReceiptSuccessConsumedSuccessfully", String.valueOf(status));
                            result = BillingResult.create(-1, "Complete success.");
                        } else {
                            Tracker2.track(orderId, "06-10:sendIABReceiptSuccessConsummingFailed", String.valueOf(status));
                            result = BillingResult.create(0, "Success.");
                        }
                        publishProgress(90);
                        break;
                    // Server-side failure: gives -1009 and reaches onFailure without consuming, so
                    // the item stays owned for consumeOrphanedPurchases.
                    case 100:
                        Logger.e(TAG, "This purchase request was failed(" + status + "):" + this.purchaseData.signedData);
                        Tracker2.track(orderId, "06-11:sendIABReceiptFailed", String.valueOf(status));
                        result = BillingResult.create(-1009, "Internal server error");
                        break;
                    // Invalid signature: gives -1010, and the item is also left unconsumed.
                    case 103:
                        Logger.e(TAG, "This purchase signature was invalid(" + status + "):" + this.purchaseData.signedData);
                        Tracker2.track(orderId, "06-12:sendIABReceiptFailed", String.valueOf(status));
                        result = BillingResult.create(-1010, "Signature error");
                        break;
                    // The server had already processed this receipt, but the item is consumed
                    // anyway. The result is -3 on success or -2 if consumption failed, and both
                    // reach onAlreadyProcessed. No activity-closing timer is started on this
                    // branch.
                    case 200:
                        Logger.i(TAG, "This purchase data was already processed.");
                        Tracker2.track(orderId, "06-13:sendIABReceiptAlreadyProcessed", String.valueOf(status));
                        publishProgress(70);
                        if (consumePurchase(purchaseData)) {
                            Tracker2.track(orderId, "06-14:sendIABReceiptAlreadyProcessedConsumedSuccessfully", String.valueOf(status));
                            result = BillingResult.create(-3, "Complete success(Already processed).");
                        } else {
                            Tracker2.track(orderId, "06-15:sendIABReceiptAlreadyProcessedConsummingFailed", String.valueOf(status));
                            result = BillingResult.create(-2, "Success(Already processed).");
                        }
                        publishProgress(90);
                        break;
                    default:
                        Logger.e(TAG, "Unknown purchase api response(" + status + "):" + respJson.toString());
                        Tracker2.track(orderId, "06-16:sendIABReceiptFailed", String.valueOf(status));
                        result = BillingResult.create(-1013, "Signature error");
                        break;
                }
            } else if (resp == null) {
                result = BillingResult.create(-1008, "Bad response on sendPurchaseRequest()");
            } else {
                final StringBuffer sb = new StringBuffer();
                for (final Header header : resp.getAllHeaders()) {
                    sb.append(header.getName() + ":" + header.getValue() + "\n");
                }
                Logger.e(TAG, "sendPurchseRequest network error:\n" + String.valueOf(resp.getStatusLine()) + "\n" + sb);
                Tracker2.track(orderId, "06-5:sendIABReceiptFailed", resp.getStatusLine().getReasonPhrase());
                result = BillingResult.create(-1008, "Bad response on sendPurchaseRequest()");
            }
            return result;
        }

        /**
         * Runs on the UI thread. The sequence ends before the retry dialog appears, and the
         * retried PurchaseTask does not begin a new one, so no sequence is marked active during a
         * retry.
         */
        @Override
        protected final void onPostExecute(final BillingResult result) {
            dismissProgress();
            endSequence("Coin Purchase");
            // Only -1008 (IABHELPER_RETRY) gets the retry prompt. Every other code goes straight
            // to finishPurchase, and so does -1008 when the dialog cannot be shown, which then
            // reaches onFailure.
            if (result.code == IABHELPER_RETRY) {
                Tracker2.track(orderId, "08:invokeIABSendReceiptRetry");
                DialogManager.ConfirmCallback o = new DialogManager.ConfirmCallback() {
                    @Override
                    public final void onConfirm() {
                        Logger.d(TAG, "confirmed:" + result.message);
                        (new PurchaseTask()).execute(purchaseData);
                    }
                };
                try {
                    DialogManager.getInstance().showDialog(localize("ネットワークエラー"), localize("購入データが送信\nできませんでした。\n\nネットワーク接続を確認して\n再試行してください。"), localize("再試行"), localize("キャンセル"), o);
                } catch (final SDKException e) {
                    Logger.w(TAG, "could not show retry-confirmation-dialog.", e);
                    finishPurchase(result.code, result.message);
                }
            } else {
                finishPurchase(result.code, result.message);
            }
        }

        /**
         * Consumes the purchase token through the billing service and reports whether that worked.
         * The loop condition i <= 0 allows one attempt. A non-OK response or a RemoteException
         * becomes an IabException, which is logged and turned into false.
         */
        private boolean consumePurchase(final Purchase purchaseData) {
            boolean done = false;
            for (int i = 0; !done && i <= 0; ++i) {
                try {
                    // Label of the form productId(purchaseToken), used only in logs.
                    final String tokenName = purchaseData.productId + "(" + purchaseData.purchaseToken + ")";
                    final String token = purchaseData.purchaseToken;
                    try {
                        Logger.d(TAG, "Consuming " + tokenName);
                        Tracker2.track(orderId, "07:invokeIABConsuming", purchaseData.purchaseToken);
                        final Activity activity = activityHolder.getCurrentActivity();
                        final int response = billingService.consumePurchase(3, activity.getPackageName(), token);
                        if (response == BILLING_RESPONSE_RESULT_OK) {
                            Logger.d(TAG, "Successfully consumed " + tokenName);
                            Tracker2.track(orderId, "07-1:invokeIABConsumingSuccess");
                            done = true;
                        } else {
                            Logger.e(TAG, "Error consuming " + tokenName + ". " + describeResponseCode(response));
                            Tracker2.track(orderId, "07-2:invokeIABConsumingFailed");
                            throw new IabException(response, "Error consuming " + tokenName);
                        }
                    } catch (final RemoteException e) {
                        Logger.e(TAG, "Remote error on consuming " + tokenName, e);
                        Tracker2.track(orderId, "07-3:invokeIABConsumingFailed", e.getMessage());
                        throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
                    }
                } catch (final IabException e) {
                    Logger.e(TAG, i + ": " + e.message, e);
                    done = false;
                }
            }
            return done;
        }

        /**
         * JSON body with method google_checkout_v3, the app id, the user id, and the raw signed
         * data and signature from the billing receipt. A JSONException is logged, and the object
         * built so far is still returned.
         */
        private String buildRequestBody(final Purchase purchaseData) {
            final String appId = GameConfig.getInstance().getAppId();
            final String userId = UserSession.getInstance().getUserId();
            final JSONObject json = new JSONObject();
            try {
                json.put("method", "google_checkout_v3");
                json.put("app_id", appId);
                json.put("user_id", userId);
                json.put("signed_data", purchaseData.signedData);
                json.put("signature", purchaseData.signature);
            } catch (final JSONException e) {
                Logger.e(TAG, "json serialize error:", e);
            }
            return json.toString();
        }

        /**
         * Builds a new client on each call, with plain HTTP on port 80 and the default SSL factory
         * on 443. It posts the JSON body to the fixed path /_api_currency_purchase on the host,
         * port and scheme parsed from ServerConfig's IAB URL. Returns null when ServerConfig
         * throws SDKException; network errors propagate to the caller.
         */
        private HttpResponse postRequest(final String reqBody) throws ClientProtocolException, IOException {
            final SchemeRegistry reg = new SchemeRegistry();
            reg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            final SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
            reg.register(new Scheme("https", sslFactory, 443));
            final BasicHttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            // The request carries only the path; the target host is passed separately to execute.
            final Uri.Builder b = new Uri.Builder();
            b.path("/_api_currency_purchase");
            final DefaultHttpClient httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, reg), params);
            final HttpPost httpPost = new HttpPost(b.build().toString());
            httpPost.setHeader("Content-Type", "application/json");
            String iabHost;
            try {
                iabHost = ServerConfig.getInstance().getIabUrl();
            } catch (final SDKException e) {
                Logger.e(TAG, "SDK is not initialize yet", e);
                return null;
            }
            Logger.d(TAG, "IAB API URL is " + iabHost);
            final Uri iabUri = Uri.parse(iabHost);
            // Uri.getPort returns -1 when the URL has no explicit port.
            final HttpHost target = new HttpHost(iabUri.getHost(), iabUri.getPort(), iabUri.getScheme());
            addBasicAuth(target, httpclient);
            final HttpEntity httpEntity = new StringEntity(reqBody, "UTF-8");
            httpPost.setEntity(httpEntity);
            Logger.d(TAG, "HTTP Post is " + httpPost);
            return httpclient.execute(target, httpPost);
        }

        /**
         * Reads the basicAuth array from Ralnevan.getConfig and installs the credentials of the
         * first entry whose host equals the target host name, scoped to that host, port and realm.
         * A missing array, or a missing field in any entry reached, ends the search silently,
         * leaving credentials from no later entry set.
         */
        private void addBasicAuth(final HttpHost target, final DefaultHttpClient httpclient) {
            final JSONObject root = Ralnevan.getConfig();
            if (root != null) {
                try {
                    final JSONArray jsonArray = root.getJSONArray("basicAuth");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Logger.v(TAG, "Auth Candidate:" + jsonObject.optString("host"));
                        String host = jsonObject.getString("host");
                        final String realm = jsonObject.getString("realm");
                        final String id = jsonObject.getString("id");
                        final String pass = jsonObject.getString("password");
                        if (host.equals(target.getHostName())) {
                            httpclient.getCredentialsProvider().setCredentials(new AuthScope(target.getHostName(), target.getPort(), realm), new UsernamePasswordCredentials(id, pass));
                            return;
                        }
                    }
                } catch (final JSONException je) {
                }
            }
        }
    }

    /**
     * Returns the string resource keyed by the given text, or the text itself when StringResources
     * throws IllegalStateException, so the key doubles as the default wording.
     */
    static String localize(final String str) {
        String value;
        try {
            value = StringResources.get(str);
        } catch (final IllegalStateException e) {
            value = str;
        }
        return value;
    }

    /**
     * Starts a non-daemon Timer that fires once after 5000 ms and then, on the UI thread, finishes
     * the activity held by ActivityStorage. If no top activity exists when it fires, nothing
     * happens.
     */
    private void startPollingTimer() {
        purchaseTimer = new Timer(false);
        purchaseTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Activity topActivity = activityHolder.getCurrentActivity();
                if (topActivity == null) {
                    return;
                }
                topActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The activity finished is the one ActivityStorage.getActivity returns
                            // at run time, not the top activity used to post this runnable.
                            final Activity activity = ActivityStorage.getInstance().getActivity();
                            if (activity != null) {
                                activity.finish();
                                Tracker2.track("", "10:IABActvityFinish");
                            } else {
                                Logger.i(TAG, "This activity is already finished.");
                                return;
                            }
                        } catch (final NullPointerException e) {
                            Logger.w(TAG, "Active activity not found.", e);
                        }
                    }
                });
            }
        }, 5000L);
    }

    /**
     * Receipt from the billing service: the raw signedData and signature strings, plus fields
     * parsed from the JSON in signedData.
     */
    public static final class Purchase
    {
        public String signedData = null;
        public String signature = null;
        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public int purchaseState;
        public String developerPayload;
        public String purchaseToken;

        /**
         * Returns null when either argument is null, or when any of the seven JSON fields is
         * missing or has the wrong type. For any other Throwable, it logs and returns the Purchase
         * with whatever fields were set before the failure.
         */
        public static Purchase parse(final String signedData, final String signature) {
            Purchase ret = null;
            if (signedData == null || signature == null) {
                Logger.w(TAG, "Invalid receipt data found.");
            } else {
                ret = new Purchase();
                ret.signedData = signedData;
                ret.signature = signature;
                try {
                    {
                        final JSONObject sd = new JSONObject(ret.signedData);
                        ret.orderId = sd.getString("orderId");
                        ret.packageName = sd.getString("packageName");
                        ret.productId = sd.getString("productId");
                        ret.purchaseTime = sd.getLong("purchaseTime");
                        ret.purchaseState = sd.getInt("purchaseState");
                        ret.developerPayload = sd.getString("developerPayload");
                        ret.purchaseToken = sd.getString("purchaseToken");
                    }
                } catch (final JSONException e) {
                    Logger.e(TAG, "Invalid receipt data found.", e);
                    Logger.e(TAG, "SignedData :" + (signedData == null ? "null" : signedData));
                    Logger.e(TAG, "Signature  :" + (signature == null ? "null" : signature));
                    ret = null;
                } catch (final Throwable e) {
                    Logger.e(TAG, "Unknown error.", e);
                }
            }
            return ret;
        }
    }

    /**
     * Tracks the activity the billing service is bound to and rebinds when ActivityStorage reports
     * a newly registered activity.
     */
    public final class ActivityHolder extends ActivityStorage.ActivityListener {
        Activity activity = null;

        /**
         * Always returns ActivityStorage's top activity, which may be null; the bound activity is
         * compared only to log a warning.
         */
        public final Activity getCurrentActivity() {
            final Activity topActivity = ActivityStorage.getInstance().getTopActivity();
            if (topActivity != activity) {
                Logger.w(TAG, "The current activity is ambiguous...");
            }
            return topActivity;
        }

        /**
         * Unbinds from the previous activity before binding to the new one, so only one connection
         * is held. On the first call the activity is null, but serviceConnection is also null, so
         * unbindBillingService does nothing.
         */
        @Override
        public final void onRegistered(final Activity newActivity) {
            Logger.i(TAG, "Re-registering Google IAB services. " + this + " : " + GoogleInAppBillingV3Controller.this);
            unbindBillingService(activity);
            bindBillingService(newActivity);
            activity = newActivity;
        }

        @Override
        public final void onUnregistered() {
            Logger.i(TAG, "Unregistering Google IAB services.");
        }

        /**
         * Unbinds only when the destroyed activity is the bound one. The activity field is kept,
         * and the next onRegistered skips unbinding because serviceConnection is already null.
         */
        @Override
        public final void onDestroyed(final Activity destroyedActivity) {
            if (activity == destroyedActivity) {
                Logger.i(TAG, "Unregistering Google IAB services.");
                unbindBillingService(destroyedActivity);
            }
        }
    }

    /**
     * 0 is the service's OK code; finishPurchase treats it like Activity.RESULT_OK.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Code 1; finishPurchase gives it no listener callback.
     */
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    // IAB Helper error codes
    static final int IABHELPER_ERROR_BASE = -1000;
    /**
     * Helper codes at or below -1000. describeResponseCode maps code c to ralnevan_msgs[-1000 -
     * c], so -1008 gives the bad-server-response message.
     */
    static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    static final int IABHELPER_BAD_RESPONSE = -1002;
    static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int IABHELPER_RETRY = -1008;
    static final int IABHELPER_CANNOT_START_PURCHASE = -1011;
    static final int IABHELPER_UNKNOWN_ERROR2 = -1014;

    /**
     * Codes above -1000 produced by PurchaseTask and consumeOrphanedPurchases; finishPurchase
     * sends all three to onAlreadyProcessed.
     */
    static final int IABPURCHASE_PROCESSED_OK = -2;
    static final int IABPURCHASE_SUCCESS_BUT_PROCESSED = -3;
    static final int IABPURCHASE_SUCCESS_AND_CONSUMED = -4;


    // Keys for the responses from InAppBillingService
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Bundle and extra keys used with getBuyIntent, getPurchases and the purchase result intent.
     */
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String RESPONSE_INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Item type passed to every billing call; only in-app items are handled.
     */
    static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Does nothing when not bound; otherwise it unbinds through the given context and forgets the
     * connection, so a later bind starts fresh.
     */
    private void unbindBillingService(final Context context) {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    /**
     * Creates a new connection and binds to the billing service through its action intent with
     * BIND_AUTO_CREATE. An existing connection is logged and then overwritten.
     */
    private void bindBillingService(final Context context) {
        Logger.d(TAG, "GoogleInAppBillingV3Controller.bindBillingService()");
        if (serviceConnection != null) {
            Logger.e(TAG, "Billing serviceConnection instance is still alive!");
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public final void onServiceDisconnected(final ComponentName name) {
                Logger.d(TAG, "GoogleInAppBillingV3Controller.billingService is disconected.");
                billingService = null;
            }

            // Checks in-app support with API version 3. A RemoteException leaves the response at
            // -1, which counts as unsupported, and both enabled and billingSupported follow the
            // result.
            @Override
            public final void onServiceConnected(final ComponentName name, final IBinder service) {
                Logger.d(TAG, "GoogleInAppBillingV3Controller.billingService is connected.");
                billingService = IInAppBillingService.Stub.asInterface(service);
                int response = -1;
                try {
                    response = billingService.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (final RemoteException e) {
                    Logger.e(TAG, "Billingservice is not supported...", e);
                }
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    Logger.w(TAG, "Billing is not supported.");
                    enabled = false;
                    billingSupported = false;
                } else {
                    enabled = true;
                    billingSupported = true;
                    Logger.d(TAG, "Billing is supported.");
                }
            }
        };
        context.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND"), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Created with the controller and registered with ActivityStorage in initialize.
     */
    private ActivityHolder activityHolder = new ActivityHolder();

    /**
     * Asks the service for a buy intent for itemId with the developer payload, and throws on a
     * remote error or a non-OK code. The returned PendingIntent goes under BUY_INTENT in an
     * explicit intent for GoogleInAppBillingV3Activity, together with the current orderId under
     * mbgaOrderId.
     */
    private Intent createBuyIntent(final String itemId, final String purchasePayload) throws IabException {
        final Bundle buyBundle;
        try {
            final Activity activity = activityHolder.getCurrentActivity();
            buyBundle = billingService.getBuyIntent(3,
                    activity.getPackageName(),
                    itemId,
                    ITEM_TYPE_INAPP,
                    purchasePayload);
        } catch (final RemoteException e) {
            Logger.e(TAG, "RemoteException while launching purchase flow", e);
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        final int response = getResponseCode(buyBundle);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            Logger.e(TAG, "Unable to buy item, Error response: " + describeResponseCode(response));
            throw new IabException(response, "Unable to buy item");
        }
        final Activity activity = activityHolder.getCurrentActivity();
        final Intent result = new Intent(activity.getApplicationContext(), GoogleInAppBillingV3Activity.class);
        final Parcelable pendingIntent = buyBundle.getParcelable(RESPONSE_BUY_INTENT);
        result.putExtra(RESPONSE_BUY_INTENT, pendingIntent);
        result.putExtra("mbgaOrderId", orderId);
        Logger.d(TAG, "Launching buy activity for " + itemId + ".");
        return result;
    }

    /**
     * JSON with key and unitPrice, passed to getBuyIntent as the developer payload; a
     * JSONException is logged and the partial object is returned.
     */
    private static String buildPurchasePayload(final String key, final String unitPrice) {
        final JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("unitPrice", unitPrice);
        } catch (final JSONException e) {
            Logger.e(TAG, "json serialize error:", e);
        }
        return json.toString();
    }

    /**
     * Enters the named sequence, or throws -1011 if one is already active; sequences never nest or
     * queue.
     */
    private void beginSequence(final String sequence) throws IabException {
        if (sequenceActive) {
            Logger.e(TAG, "Can't start " + sequence + " sequence because " + currentSequence + " is in progress.");
            throw new IabException(IABHELPER_CANNOT_START_PURCHASE, "Cannot enter into " + sequence + " sequence.");
        } else {
            currentSequence = sequence;
            sequenceActive = true;
            Logger.d(TAG, "Starting " + sequence + " sequence.");
        }
    }

    /**
     * Clears the flag whatever name is given; a non-null name that differs from the current one is
     * only logged. A null name ends whatever is active. Afterwards currentSequence holds the text
     * null.
     */
    final void endSequence(final String sequence) {
        if (sequence == null) {
            Logger.d(TAG, "Exit from any sequence.");
        } else {
            Logger.d(TAG, "Exit from " + sequence + ".");
            if (!sequence.equals(currentSequence)) {
                Logger.w(TAG, "In unexpected operation.  Expected:" + sequence + ", Now:" + currentSequence);
            }
        }
        currentSequence = "null";
        sequenceActive = false;
    }

    /**
     * Reads RESPONSE_CODE from a service bundle the same way handlePurchaseResult reads the intent
     * extra. An absent value means OK, Integer or Long is used with Long narrowed to int, and any
     * other type throws a RuntimeException.
     */
    private static int getResponseCode(final Bundle bundle) {
        int responseCode = IABHELPER_BAD_RESPONSE;
        final Object msg = bundle.get(RESPONSE_CODE);
        if (msg == null) {
            Logger.d(TAG, "Bundle with null response code, assuming OK (known issue)");
            responseCode = BILLING_RESPONSE_RESULT_OK;
        } else if (msg instanceof Integer) {
            responseCode = ((Integer) msg).intValue();
        } else if (msg instanceof Long) {
            responseCode = (int) ((Long) msg).longValue();
        } else {
            Logger.e(TAG, "Unexpected type for bundle response code.");
            Logger.e(TAG, msg.getClass().getName());
            throw new RuntimeException("Unexpected type for bundle response code: " + msg.getClass().getName());
        }
        return responseCode;
    }

    /**
     * Maps a code to a readable message by array position. Codes at or below -1000 index
     * ralnevan_msgs with -1000 - code, so -1011 gives index 11, the sequence-conflict message.
     * Other codes index iab_msgs with code + 4, so -4 gives index 0 and 8 gives index 12. Codes
     * outside either range get a generic Unknown text.
     */
    private static String describeResponseCode(final int code) {
        final String[] iab_msgs = ("-4:OK, Item not owend" + "/-3:OK, Purchase already processed" + "/-2:OK, Purchase already processed and consumed successfully" + "/-1:Complete Success" + "/0:OK" + "/1:User Canceled" + "/2:Unknown" + "/3:Billing Unavailable" + "/4:Item unavailable" + "/5:Developer Error" + "/6:Error" + "/7:Item Already Owned" + "/8:Item not owned").split("/");
        final String[] ralnevan_msgs = ("0:OK" + "/-1001:Remote exception during initialization" + "/-1002:Bad response received" + "/-1003:Purchase signature verification failed" + "/-1004:Send intent failed" + "/-1005:User cancelled" + "/-1006:Unknown purchase response" + "/-1007:Missing token" + "/-1008:Bad response received from Ralnevan server" + "/-1009:Some server error in Ralnevan server" + "/-1010:Failed signature validation in Ralnevan server" + "/-1011:Cannot start sequence because another sequence is running" + "/-1012:Google in-app billing V3 is not supported in this device" + "/-1013:Unknown error in Ralnevan server" + "/-1014:Unknown error").split("/");
        String result;
        if (code <= IABHELPER_ERROR_BASE) {
            final int index = IABHELPER_ERROR_BASE - code;
            result = ((index >= 0) && (index < ralnevan_msgs.length)) ? ralnevan_msgs[index] : String.valueOf(code) + ":Unknown IAB Helper Error";
        } else {
            result = ((code + 4 >= 0) && (code + 4 < iab_msgs.length)) ? iab_msgs[code + 4] : String.valueOf(code) + ":Unknown";
        }
        return result;
    }

}
