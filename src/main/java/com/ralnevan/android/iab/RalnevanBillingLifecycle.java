/*
 * Drives in-app purchases of one-time products through the Play Billing client, held as a single
 * process-wide instance that also reconnects the client when the front activity changes or the
 * service disconnects. A normal purchase runs through purchaseItem, querySkuPrice,
 * launchBillingFlow, onPurchasesUpdated, handlePurchase, launchCoinPurchase, handleCoinResult and
 * consumePurchase. checkOrphanedReceipt and resendUnconsumedItem take a purchase still returned by
 * queryPurchases through the same coin and consume steps. Each step is bracketed by enterSequence
 * and exitSequence on the shared sequenceRunning and currentSequence fields, so only one step runs
 * at a time and a new flow is refused while one is in progress. cachedProduct carries the
 * price-checked product to the purchase check, and flows end by calling billingFailed,
 * billingCancelled, billingAlreadyProcessed or billingSucceed, which publish a
 * RalnevanBillingResult on billingResultPublisher.
 */
package com.ralnevan.android.iab;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ralnevan.android.ActivityStorage;
import com.ralnevan.android.GamerAccount;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanSession;
import com.ralnevan.android.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RalnevanBillingLifecycle extends ActivityStorage.FrontActivityListener implements BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Written once under the class lock in createInstance; volatile so the unlocked first check
     * there sees a fully built object.
     */
    private static volatile RalnevanBillingLifecycle instance;
    /**
     * Public so callers can add a RalnevanBillingResult.ResultObserver; each of the four terminal
     * methods publishes one result on it per call.
     */
    public RalnevanBillingResult.ResultPublisher billingResultPublisher = new RalnevanBillingResult.ResultPublisher();

    /**
     * Null until the first front-activity change connects it, and replaced with a new client
     * whenever reconnectBillingClient finds it not ready.
     */
    private BillingClient billingClient;
    private final BillingDialogs progressIndicator = new BillingDialogs();

    /**
     * Each step string is both log text and the identity of a sequence step: exitSequence compares
     * it with equals against currentSequence, so no two steps may share a text.
     */
    private static String stepPendingQuery = "IAB Pending Purchase Step 1: Query Pending Purchases";
    private static String stepQuerySku = "IAB Normal Purchase Step 1: Query SkuDetails";
    private static String stepLaunchBilling = "IAB Normal Purchase Step 2: Launch Billing";
    private static String stepPurchaseUpdated = "IAB Normal Purchase Step 3: Purchase Updated";
    private static String stepCoinPurchase = "IAB Normal Purchase Step 4: Coin Purchase";
    private static String stepConsume = "IAB Normal Purchase Step 5: Consume";

    /**
     * One shared record, mutated in place, of the product whose price querySkuPrice verified;
     * handlePurchase rejects purchases for any other productId, and clearCachedProduct resets it
     * to these same empty values.
     */
    private CachedProduct cachedProduct = new CachedProduct("", 0.0, "");
    /**
     * Set to the front activity when the billing flow launches, so the coin-step progress dialog
     * and the retry prompt appear over the activity that started the purchase; every terminal
     * method sets it back to null.
     */
    private Activity purchaseActivity = null;

    /**
     * True from enterSequence until the matching exitSequence or forceExitSequence;
     * canStartPurchase refuses new flows while it is set.
     */
    private boolean sequenceRunning = false;
    private String currentSequence = "";

    /**
     * Single thread, so coin resolution and unconsumed-purchase queries run one at a time in
     * submission order, off the caller's thread.
     */
    private final ExecutorService backgroundExecutor =
        Executors.newSingleThreadExecutor();

    /**
     * Used only by onBillingServiceDisconnected to delay reconnection by one second.
     */
    private final ScheduledExecutorService reconnectScheduler =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Separate from backgroundExecutor so consume retries do not queue behind a coin resolution.
     */
    private final ExecutorService retryExecutor =
            Executors.newSingleThreadExecutor();

    private RalnevanBillingLifecycle() { }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner one stops two threads that both saw null from creating two instances.
     */
    public static RalnevanBillingLifecycle createInstance() {
        if (instance == null) {
            synchronized(RalnevanBillingLifecycle.class) {
                if (instance == null) {
                    instance = new RalnevanBillingLifecycle();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before createInstance has run; the logged IllegalStateException is never thrown
     * and only records the caller's stack.
     */
    public static RalnevanBillingLifecycle getInstance() {
        if (instance == null) {
            Logger.info(
                "RalnevanBillingLifecycle",
                "RalnevanBillingLifecycle's instance is not created yet.",
                new IllegalStateException()
            );
        }
        return instance;
    }

    /**
     * Checks the instance, not the client, so it still returns null when the instance exists but
     * no front activity has connected a client yet.
     */
    public BillingClient getBillingClient() {
        if (instance == null) {
            Logger.info(
                "RalnevanBillingLifecycle",
                "RalnevanBillingLifecycle's instance is not created yet.",
                new IllegalStateException()
            );
        }
        return billingClient;
    }

    /**
     * Reuses an existing client and only starts a connection when it is not ready. The client
     * reports purchases to onPurchasesUpdated and connection state to onBillingSetupFinished and
     * onBillingServiceDisconnected on this object. enablePendingPurchases lets PENDING purchases
     * through, which handlePurchase ends with -1027.
     */
    private void connectBillingClient(Context context) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(this)
                    .enablePendingPurchases().build();
        } else {
            Logger.debug("RalnevanBillingLifecycle", "BillingClient instance is still alive!");
        }

        if (!billingClient.isReady()) {
            billingClient.startConnection(this);
        } else {
            Logger.debug("RalnevanBillingLifecycle", "BillingClient is still connected!");
        }
    }

    /**
     * A client that is not ready is dropped rather than restarted, so connectBillingClient builds
     * a fresh one bound to the given context.
     */
    private void reconnectBillingClient(Context context) {
        boolean isAlive = billingClient != null && billingClient.isReady();
        if (isAlive) {
            Logger.info("RalnevanBillingLifecycle", "the billing client connection is still alive, skip reconnecting.");
        } else {
            billingClient = null;
            connectBillingClient(context);
        }
    }

    /**
     * Reconnecting here means any new client is built from the activity now in front.
     */
    @Override
    public void onFrontActivityChanged(Activity currentActivity) {
        super.onFrontActivityChanged(currentActivity);
        Logger.debug("RalnevanBillingLifecycle", "BillingLifecycle onFrontActivityChanged event triggered.");
        reconnectBillingClient(currentActivity);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Logger.debug(
            "RalnevanBillingLifecycle",
            "Billing client setup finished, ResponseCode: "
                + billingResult.getResponseCode() + ". Details: " + billingResult.getDebugMessage()
        );
    }

    /**
     * Reconnection waits one second on reconnectScheduler and then uses whichever activity is in
     * front at that moment; a rejected schedule is only logged, and the client stays disconnected
     * until the next front-activity change.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Logger.debug("RalnevanBillingLifecycle", "Billing client disconnected, try to reconnecting...");
        try {
            reconnectScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger.debug( "RalnevanBillingLifecycle", "Start reconnecting billing client...");
                    reconnectBillingClient(ActivityStorage.getInstance().getFrontActivity());
                }
            }, 1, TimeUnit.SECONDS);
        } catch (Exception ex) {
            Logger.debug(
                "RalnevanBillingLifecycle",
                "Something unexpected with scheduledExecutorServiceForBillingClientReconnection, catch the exception and do nothing."
            );
        }
    }

    /**
     * Receives the result of the launched billing flow. It leaves the launch step and enters the
     * purchase-updated step; if a different step is still running, enterSequence throws and the
     * update is dropped without publishing a result.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        BillingTracker.track(BillingTracker.PURCHASES_UPDATED);
        endLaunchBilling();
        try {
            startPurchaseUpdated();
        } catch (RalnevanBillingException ex) {
            Logger.info("RalnevanBillingLifecycle", "Since the former IAB is still in progress, ignore it.");
            return;
        }
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
            && purchases != null) {
            // Only the first purchase whose sku lacks the "not_accounted." prefix is handled;
            // later ones in the same update are ignored here.
            for (Purchase purchase : purchases) {
                // Skip any records with sku started with "not_accounted." prefix.
                if (!purchase.getSku().startsWith("not_accounted.")) {
                    BillingTracker.track(BillingTracker.PURCHASE_RECEIVED);
                    handlePurchase(purchase);
                    break;
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Logger.debug("RalnevanBillingLifecycle", "Purchase canceled");
            BillingTracker.trackWithDetail(BillingTracker.PURCHASE_CANCELED, "Purchase canceled");
            // A user cancel publishes CANCELLED with code 1.
            billingCancelled(1, "Purchase canceled");
        } else {
            // Any other response code, including OK with a null purchase list, is published as
            // FAILED with that code; OK is 0.
            String message = "Purchase failed. Result code: "
                + billingResult.getResponseCode() + ". Response: " + billingResult.getDebugMessage();

            Logger.error("RalnevanBillingLifecycle", message);
            BillingTracker.trackWithDetail(BillingTracker.PURCHASE_FAILED, message);
            billingFailed(billingResult.getResponseCode());
        }
    }

    /**
     * Starts a normal purchase. ralnevanTransactionId tags every later tracker event, and price is
     * the caller's expected price as a decimal string, checked against the store before the
     * billing screen opens. When canStartPurchase refuses, only the unavailable dialog is shown
     * and no result is published.
     */
    public void purchaseItem(String ralnevanTransactionId, String productId, String price){
        BillingTracker.setTransactionId(ralnevanTransactionId);
        RalnevanSession session = RalnevanSession.getInstance();
        // Colon-joined session fields, URL-encoded before tracking so separators and spaces
        // survive as one value; if UTF-8 were unsupported, the tracked value stays empty.
        String ralnevanUserInfo = RalnevanSession.getAppId() + ":" + session.getUserId() + ":" + RalnevanSession.getSdkVersion() + ":" + RalnevanSession.getOsVersion() + ":" + session.getRegion() + ":" + session.getLanguage();
        String encodedData = "";
        try {
            encodedData = URLEncoder.encode(ralnevanUserInfo, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        BillingTracker.trackWithDetail(BillingTracker.USER_INFO, encodedData);
        if (canStartPurchase()) {
            double unitPrice;
            try{
                // Example: "4.99" parses to 4.99, while "4,99" or an empty string throws and ends
                // the flow with -1031 before any store call.
                unitPrice = Double.parseDouble(price);
            } catch (NumberFormatException ex) {
                BillingTracker.trackWithDetail(BillingTracker.PRICE_PARSE_FAILED, "Can not parse Ralnevan unitPrice String to double.");
                billingFailed(-1031);
                return;
            }

            try {
                // The query step is entered here, not inside querySkuPrice, so it is held from
                // before the async query until its callback calls endQuerySku.
                startQuerySku();
                querySkuPrice(productId, unitPrice);
            } catch (RalnevanBillingException ex) {
                Logger.error("RalnevanBillingLifecycle", ex.message);
                forceExitSequence();
                billingFailed(-10031);
            }
        } else {
            progressIndicator.showUnavailable();
        }
    }

    /**
     * Checks the client again because it can change between calls: -10002 means no client and
     * -10001 a client that is not ready. The progress dialog is shown before the query and
     * dismissed first thing in its callback.
     */
    private void querySkuPrice(String productId, double unitPrice) {
        BillingTracker.track(BillingTracker.QUERY_SKU_STARTED);
        if (billingClient == null) {
            Logger.warn("RalnevanBillingLifecycle", "calling querySkuDetailsAsync failed due to null BillingClient");
            billingFailed(-10002);
            return;
        }

        if (!billingClient.isReady()) {
            Logger.warn("RalnevanBillingLifecycle", "calling querySkuDetailsAsync failed due to BillingClient is not really");
            billingFailed(-10001);
            return;
        }

        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
        progressIndicator.show();
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        BillingTracker.track(BillingTracker.QUERY_SKU_RESPONDED);
                        // The query step ends before any outcome, so the next step or a terminal
                        // method finds no step running.
                        endQuerySku();
                        progressIndicator.dismiss();
                        // Any non-OK query ends with -10011; a product missing from the returned
                        // list ends with -10012 after the loop.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Logger.error("RalnevanBillingLifecycle", "querySkuDetails failed");
                            BillingTracker.trackWithDetail(BillingTracker.QUERY_SKU_FAILED, billingResult.getDebugMessage());
                            billingFailed(-10011);
                            return;
                        }
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (productId.equals(skuDetails.getSku())) {
                                double queriedPrice = skuDetails.getOriginalPriceAmountMicros() / 1000000L;
                                // Any difference from the caller's unitPrice ends with -1031, the
                                // same code as an unparsable price string.
                                if (queriedPrice != unitPrice) {
                                    BillingTracker.trackWithDetail(BillingTracker.PRICE_MISMATCH, "unitPrices are different.");
                                    billingFailed(-1031);
                                    return;
                                }
                                // Cached only after the price matched, so handlePurchase can
                                // confirm the purchase is for this product and copy its price and
                                // currency onto the record.
                                cachedProduct.productId = productId;
                                cachedProduct.price = queriedPrice;
                                cachedProduct.currency = skuDetails.getPriceCurrencyCode();

                                BillingTracker.track(BillingTracker.SKU_FOUND);
                                try {
                                    // The launch step stays entered until onPurchasesUpdated calls
                                    // endLaunchBilling; -10041 if it cannot be entered.
                                    startLaunchBilling();
                                    launchBillingFlow(skuDetails);
                                } catch (RalnevanBillingException ex) {
                                    Logger.error("RalnevanBillingLifecycle", ex.message);
                                    billingFailed(-10041);
                                }
                                return;
                            }
                        }
                        BillingTracker.track(BillingTracker.SKU_NOT_FOUND);
                        billingFailed(-10012);
                    }
                }
        );
    }

    /**
     * Opens the store's purchase screen; the outcome arrives asynchronously in onPurchasesUpdated,
     * not as a return value here.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        BillingTracker.track(BillingTracker.LAUNCH_BILLING);
        if (billingClient == null) {
            Logger.warn("RalnevanBillingLifecycle", "calling launchBillingFlow failed due to null BillingClient");
            billingFailed(-10002);
            return;
        }

        if (!billingClient.isReady()) {
            Logger.warn("RalnevanBillingLifecycle", "calling launchBillingFlow failed due to BillingClient is not really");
            billingFailed(-10001);
            return;
        }

        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        builder.setSkuDetails(skuDetails);
        if (GamerAccount.isAvailable()) {
            String gamerId = GamerAccount.getInstance().getGamerId();
            if (!gamerId.isEmpty()) {
                builder.setObfuscatedAccountId(gamerId);
            }
        }
        BillingFlowParams billingFlowParams = builder.build();
        // Remembered so launchCoinPurchase and the retry prompt can show over this activity after
        // the billing screen closes.
        purchaseActivity = ActivityStorage.getInstance().getFrontActivity();
        billingClient.launchBillingFlow(purchaseActivity, billingFlowParams);
    }

    /**
     * Only PURCHASED goes on to the coin step; PENDING ends with -1027 and any other state with
     * -1029.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            BillingTracker.track(BillingTracker.PURCHASE_COMPLETED);
            final PurchaseRecord record = new PurchaseRecord(purchase);
            // isValid is false when the signed data or the signature is missing; such a purchase
            // ends with -1022.
            if (!record.isValid()) {
                Logger.error("RalnevanBillingLifecycle", "BUG: either signedData or signature is null.");
                BillingTracker.trackWithDetail(BillingTracker.NULL_PURCHASE_DATA,"IAB returned null purchaseData or dataSignature");
                billingFailed(-1022);
                return;
            }

            // A purchase for any product other than the one just price-checked ends with -1032;
            // after clearCachedProduct the cached id is empty, so any non-empty productId fails
            // this check.
            if (!record.getProductId().equals(cachedProduct.productId)) {
                Logger.error("RalnevanBillingLifecycle", "BUG: Purchase.productId is not euqal to cached productId.");
                BillingTracker.trackWithDetail(BillingTracker.PRODUCT_ID_MISMATCH,"Purchase.productId is not euqal to cached productId.");
                billingFailed(-1032);
                return;
            }

            record.setPrice(cachedProduct.price);
            record.setCurrency(cachedProduct.currency);
            // The purchase-updated step must end before startCoinPurchase, or enterSequence would
            // throw.
            endPurchaseUpdated();

            try {
                startCoinPurchase();
                BillingTracker.track(BillingTracker.COIN_PURCHASE_STARTED);
                launchCoinPurchase(record);
            } catch (RalnevanBillingException ex) {
                Logger.error("RalnevanBillingLifecycle", ex.message);
                // -10051 when the coin step cannot be entered.
                billingFailed(-10051);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            BillingTracker.track(BillingTracker.PURCHASE_PENDING);
            billingFailed(-1027);
        } else {
            BillingTracker.track(BillingTracker.UNKNOWN_PURCHASE_STATE);
            billingFailed(-1029);
        }
    }

    /**
     * Launches the virtual currency purchase flow in background.
     */
    void launchCoinPurchase(final PurchaseRecord record) {
        // Package-private entry to the coin step; handleCoinResult later ends the step by name, so
        // a normal purchase must enter it with startCoinPurchase first.
        Logger.debug("RalnevanBillingLifecycle","launching virtual currency purchase flow: " + record.getPrice() + " : " + record.getCurrency());
        BillingTracker.track(BillingTracker.COIN_PURCHASE_LAUNCHED);
        // Shown over the activity that launched billing and kept up while the background task
        // resolves the purchase; handleCoinResult dismisses it.
        progressIndicator.showOn((Activity)purchaseActivity);
        try {
            backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    handleCoinResult(record);
                }
            });
        } catch (Exception ex) {
            // A rejected submission ends with -1028.
            BillingTracker.track(BillingTracker.COIN_PURCHASE_SUBMIT_FAILED);
            billingFailed(-1028);
        }
    }

    /**
     * Runs on backgroundExecutor. PurchaseResolver.resolve gives the outcome code: -1008 shows a
     * retry prompt over purchaseActivity and publishes nothing yet, 102 consumes as a fresh grant,
     * 301 consumes as an already-processed receipt, and any other code ends with -10022.
     */
    private void handleCoinResult(PurchaseRecord record) {
        RalnevanBillingResult resultObj = PurchaseResolver.resolve(record);
        progressIndicator.dismiss();
        // Ends the step by name, so in the resend path, where no coin step was entered,
        // exitSequence only logs a mismatch and leaves the state unchanged.
        endCoinPurchase();
        // Chooses which pair of codes consumePurchase reports: false gives 100 or 101 through
        // billingSucceed, true gives 300 or 200 through billingAlreadyProcessed.
        boolean isOrphanedReceiptPurchase = false;
        switch(resultObj.code) {
        case -1008:
            progressIndicator.showRetry(record, resultObj.code, purchaseActivity);
            break;
        case 102:
            progressIndicator.notifyGranted();
            isOrphanedReceiptPurchase = false;

            try {
                startConsume();
                consumePurchase(isOrphanedReceiptPurchase, record);
            } catch (RalnevanBillingException ex) {
                Logger.error("RalnevanBillingLifecycle", ex.message + "\nDesc: "
                    + ex
                );
                // -10021 when the consume step cannot be entered.
                billingFailed(-10021);
            }
            break;
        case 301:
            isOrphanedReceiptPurchase = true;

            try {
                startConsume();
                consumePurchase(isOrphanedReceiptPurchase, record);
            } catch (RalnevanBillingException ex) {
                Logger.error("RalnevanBillingLifecycle", ex.message + "\nDesc: " + ex);
                billingFailed(-10021);
            }
            break;
        default:
            billingFailed(-10022);
        }
    }

    /**
     * Launch the consume flow for purchased program in background.
     */
    private void consumePurchase(final boolean flag, final PurchaseRecord record) {
        // The consume step stays entered until the callback calls endConsume.
        BillingTracker.track(BillingTracker.CONSUME_STARTED);
        // Product id and purchase token, used only in log lines.
        final String label = record.getProductId() + "(" + record.getPurchaseToken() + ")";
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(record.getPurchaseToken())
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                BillingTracker.track(BillingTracker.CONSUME_RESPONDED);
                endConsume();

                // Outcome example: flag true and OK gives 300; flag true and an error gives 200
                // and a retry; flag false and OK gives 100; flag false and an error gives 101 and
                // a retry. A failed consume still finishes the flow with a result, while the retry
                // runs on its own afterwards.
                if (flag) {
                    int responseCode;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.debug("RalnevanBillingLifecycle", "Successfully consumed " + label);
                        BillingTracker.track(BillingTracker.ALREADY_PROCESSED_CONSUME_SUCCEEDED);
                        responseCode = 300;
                    } else {
                        Logger.error("RalnevanBillingLifecycle", "Error consuming " + label + ". " + billingResult.getDebugMessage());
                        BillingTracker.trackWithDetail(BillingTracker.ALREADY_PROCESSED_CONSUME_FAILED,billingResult.getDebugMessage());
                        responseCode = 200;
                        scheduleConsumeRetry(record.getPurchaseToken());
                    }
                    billingAlreadyProcessed(responseCode);
                } else {
                    int responseCode;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.debug("RalnevanBillingLifecycle", "Successfully consumed " + label);
                        BillingTracker.track(BillingTracker.CONSUME_SUCCEEDED);
                        responseCode = 100;
                    } else {
                        Logger.error("RalnevanBillingLifecycle", "Error consuming " + label + ". " + billingResult.getDebugMessage());
                        BillingTracker.trackWithDetail(BillingTracker.CONSUME_FAILED, billingResult.getDebugMessage());
                        responseCode = 101;
                        scheduleConsumeRetry(record.getPurchaseToken());
                    }
                    billingSucceed(responseCode, record);
                }
            }
        });
    }

    /**
     * The retry runs on retryExecutor; a rejected submission is only logged.
     */
    private void scheduleConsumeRetry(final String purchaseToken) {
        try {
            retryExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // retry for 3 times at most
                    consumeWithRetry(purchaseToken, 3);
                }
            });
        } catch (Exception ignored) {
            Logger.debug("RalnevanBillingLifecycle", "Failed to execute retry consume task.");
        }
    }

    /**
     * Each failed attempt calls this again from its callback with one fewer retry, so retries
     * counts the attempts still allowed. Example with 3 and every attempt failing: requests go out
     * with 3, 2 and 1, and the call with 0 returns without a request. Nothing is published either
     * way.
     */
    private void consumeWithRetry(final String purchaseToken, final int retries) {
        if (retries == 0) {
            return;
        }
        ConsumeParams consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String consumedToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    consumeWithRetry(purchaseToken, retries - 1);
                } else {
                    Logger.debug("RalnevanBillingLifecycle", "consume succeed at the " + (3-retries) + " retry.");
                }
            }
        });
    }

    /**
     * Public entry for the unconsumed-purchase check; like purchaseItem, it shows only the
     * unavailable dialog while a step runs or the client is not ready.
     */
    public void checkOrphanedReceipt() {
        if (canStartPurchase()) {
            consumeUnconsumedItem();
        } else {
            progressIndicator.showUnavailable();
        }
    }

    /**
     * Launch the consume flow for unconsumed programs in background.
     */
    private void consumeUnconsumedItem() {
        // The pending-query step is entered on the calling thread, so a second check is refused at
        // once, and queryPurchases then runs synchronously on backgroundExecutor.
        Logger.debug("RalnevanBillingLifecycle", "launching Consume unconsumed item flow");
        try {
            startPendingPurchase();
            backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    List<PurchaseRecord> unconsumedPurchases = getUnconsumedPurchases(purchasesResult);
                    endPendingPurchase();

                    // An empty list publishes ALREADY_PROCESSED with 400; otherwise only the first
                    // record is handled per call.
                    if (!unconsumedPurchases.isEmpty()) {
                        if (unconsumedPurchases.size() > 1) {
                            Logger.warn("RalnevanBillingLifecycle", "There are more than 1 unconsumed items...Processing the first one.");
                        }

                        final PurchaseRecord record = unconsumedPurchases.get(0);
                        // A fresh random transaction id, since this flow has no caller-supplied
                        // one.
                        BillingTracker.setTransactionId(UUID.randomUUID().toString());

                        try {
                            BillingTracker.track(BillingTracker.ORPHAN_CHECK_STARTED);
                            // Entering the query step makes the price lookup exclusive; failing to
                            // enter ends with -10013.
                            startQuerySku();
                            List<String> productIdList = new ArrayList<>();
                            productIdList.add(record.getProductId());
                            SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
                            skuDetailsParams.setSkusList(productIdList).setType(BillingClient.SkuType.INAPP);
                            BillingTracker.track(BillingTracker.ORPHAN_QUERY_SKU_STARTED);
                            billingClient.querySkuDetailsAsync(skuDetailsParams.build(),
                                    new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                            endQuerySku();
                                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                                Logger.error("RalnevanBillingLifecycle", "querySkuDetails failed");
                                                BillingTracker.trackWithDetail(BillingTracker.ORPHAN_QUERY_SKU_FAILED, billingResult.getDebugMessage());
                                                billingFailed(-10011);
                                                return;
                                            }
                                            for (SkuDetails skuDetails : skuDetailsList) {
                                                if (record.getProductId().equals(skuDetails.getSku())) {
                                                    double queriedPrice = skuDetails.getOriginalPriceAmountMicros() / 1000000L;
                                                    // No price comparison here: the record takes the
                                                    // store's price and currency before the resend
                                                    // prompt is shown.
                                                    record.setPrice(queriedPrice);
                                                    record.setCurrency(skuDetails.getPriceCurrencyCode());
                                                    BillingTracker.track(BillingTracker.ORPHAN_SKU_FOUND);
                                                    // Nothing is published here and no step stays
                                                    // running; resendUnconsumedItem takes this same
                                                    // record through handleCoinResult.
                                                    progressIndicator.showResendPrompt(record);
                                                    return;
                                                }
                                            }
                                            BillingTracker.trackWithDetail(BillingTracker.ORPHAN_SKU_NOT_FOUND, billingResult.getDebugMessage());
                                            billingFailed(-10012);
                                        }
                                    }
                            );
                        } catch (RalnevanBillingException ex) {
                            BillingTracker.track(BillingTracker.ORPHAN_QUERY_SKU_BLOCKED);
                            billingFailed(-10013);
                        }
                    } else {
                        billingAlreadyProcessed(400);
                    }
                }
            });
        } catch (RalnevanBillingException ex) {
            Logger.error("RalnevanBillingLifecycle", ex.message);
            billingFailed(-10014);
        } catch (Exception ex) {
            billingFailed(-10015);
        }
    }

    /**
     * Launch the resending virtual currency flow in background.
     */
    void resendUnconsumedItem(final PurchaseRecord record) {
        // Same coin resolution as a normal purchase, but without entering the coin step, and the
        // progress dialog is given a null activity instead of purchaseActivity.
        Logger.debug("RalnevanBillingLifecycle","launching resending unconsumed item flow: " + record.getPrice() + " : " + record.getCurrency());
        BillingTracker.track(BillingTracker.RESEND_LAUNCHED);
        progressIndicator.showOn((Activity)null);
        try {
            backgroundExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    handleCoinResult(record);
                }
            });
        } catch (Exception ex) {
            // A rejected submission ends with -10016.
            BillingTracker.track(BillingTracker.RESEND_SUBMIT_FAILED);
            billingFailed(-10016);
        }
    }

    /**
     * When the query is OK, keeps a record for each returned purchase, skipping "not_accounted."
     * skus and records missing signed data or signature; a non-OK response or null list gives an
     * empty list, which the caller reports as 400.
     */
    private List<PurchaseRecord> getUnconsumedPurchases(Purchase.PurchasesResult purchasesResult) {
        ArrayList<PurchaseRecord> recordList = new ArrayList<>();
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK
            && purchasesResult.getPurchasesList() != null) {
            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                if (purchase.getSku().startsWith("not_accounted.")) {
                    continue;
                }

                PurchaseRecord record = new PurchaseRecord(purchase);
                if (record.isValid()) {
                    recordList.add(record);
                }
            }
        }
        return recordList;
    }

    /**
     * A running step is checked first so its name can be logged, then the client's presence and
     * readiness.
     */
    private boolean canStartPurchase() {
        if (sequenceRunning) {
            Logger.warn(
                "RalnevanBillingLifecycle",
                "Can't start purchase sequence because "
                    + currentSequence + " is in progress."
            );
            return false;
        }
        if (billingClient == null) {
            Logger.warn("RalnevanBillingLifecycle", "billing service unbound now..");
            return false;
        }
        if (!billingClient.isReady()) {
            Logger.warn("RalnevanBillingLifecycle", "BillingClient is not ready.");
            return false;
        }
        return true;
    }

    /**
     * The terminal methods share one teardown: dismiss the dialog, forget purchaseActivity, track,
     * publish, clear the cached product and force-exit any step, so the next purchaseItem is not
     * refused.
     */
    public void billingFailed(int responseCode) {
        Logger.debug("RalnevanBillingLifecycle","onPurchaseFinished: " + responseCode);
        progressIndicator.dismiss();
        purchaseActivity = null;
        BillingTracker.trackWithDetail(BillingTracker.PURCHASE_FINISHED, Integer.toString(responseCode));
        billingResultPublisher.publish(
            new RalnevanBillingResult(
                RalnevanBillingResult.Status.FAILED,
                responseCode
            )
        );
        clearCachedProduct();
        forceExitSequence();
    }

    /**
     * Same teardown as billingFailed, with status CANCELLED and the message carried in the result.
     */
    public void billingCancelled(int responseCode, String message) {
        Logger.debug("RalnevanBillingLifecycle","onPurchaseFinished: " + responseCode + ", " + message);
        progressIndicator.dismiss();
        purchaseActivity = null;
        BillingTracker.trackWithDetail(BillingTracker.PURCHASE_FINISHED, responseCode + ", " + message);
        billingResultPublisher.publish(
            new RalnevanBillingResult(
                RalnevanBillingResult.Status.CANCELLED,
                responseCode,
                message
            )
        );
        clearCachedProduct();
        forceExitSequence();
    }

    /**
     * Status ALREADY_PROCESSED, reached with 300 or 200 from consumePurchase and 400 when no
     * unconsumed purchase exists.
     */
    public void billingAlreadyProcessed(int responseCode) {
        Logger.debug("RalnevanBillingLifecycle","onPurchaseFinished: " + responseCode);
        progressIndicator.dismiss();
        purchaseActivity = null;
        BillingTracker.trackWithDetail(BillingTracker.PURCHASE_FINISHED, Integer.toString(responseCode));
        billingResultPublisher.publish(
            new RalnevanBillingResult(
                RalnevanBillingResult.Status.ALREADY_PROCESSED,
                responseCode
            )
        );
        clearCachedProduct();
        forceExitSequence();
    }

    /**
     * Publishes SUCCEED with code 0 whatever responseCode is, so 100 and 101 appear only in the
     * log and tracker. When the session has an InAppBillingListener and a record is given, it also
     * receives a PurchasedItem built from the record.
     */
    public void billingSucceed(int responseCode, PurchaseRecord record) {
        progressIndicator.dismiss();
        purchaseActivity = null;
        Logger.debug("RalnevanBillingLifecycle","onPurchaseFinished: " + responseCode);
        BillingTracker.trackWithDetail(BillingTracker.PURCHASE_FINISHED, Integer.toString(responseCode));
        billingResultPublisher.publish(
            new RalnevanBillingResult(
                RalnevanBillingResult.Status.SUCCEED,
                0
            )
        );
        Ralnevan.InAppBillingListener listener = RalnevanSession.getInstance().getInAppBillingListener();
        if (listener != null && record != null) {
            listener.onPurchaseSucceeded(
                new PurchasedItem(record.getProductId(),
                                record.getDisplayName(),
                                record.getDescription(),
                                record.getOrderId(),
                                record.getSignedData()
                )
            );
            clearCachedProduct();
            forceExitSequence();
        }
    }

    /**
     * Restores the same empty values the field starts with.
     */
    void clearCachedProduct() {
        cachedProduct.productId = "";
        cachedProduct.price = 0.0;
        cachedProduct.currency = "";
    }

    /**
     * Each start/end pair wraps enterSequence or exitSequence with one fixed step name: starts
     * throw RalnevanBillingException with -1011 while any step runs, and ends only warn when a
     * different step is current.
     */
    private void startPendingPurchase() throws RalnevanBillingException {
        enterSequence(stepPendingQuery);
    }

    private void endPendingPurchase() {
        exitSequence(stepPendingQuery);
    }

    private void startQuerySku() throws RalnevanBillingException {
        enterSequence(stepQuerySku);
    }

    private void endQuerySku() {
        exitSequence(stepQuerySku);
    }

    private void startLaunchBilling() throws RalnevanBillingException {
        enterSequence(stepLaunchBilling);
    }

    private void endLaunchBilling() {
        exitSequence(stepLaunchBilling);
    }

    private void startPurchaseUpdated() throws RalnevanBillingException {
        enterSequence(stepPurchaseUpdated);
    }

    private void endPurchaseUpdated() {
        exitSequence(stepPurchaseUpdated);
    }

    private void startCoinPurchase() throws RalnevanBillingException {
        enterSequence(stepCoinPurchase);
    }

    private void endCoinPurchase() {
        exitSequence(stepCoinPurchase);
    }

    private void startConsume() throws RalnevanBillingException {
        enterSequence(stepConsume);
    }

    private void endConsume() {
        exitSequence(stepConsume);
    }

    /**
     * Passing null to exitSequence clears whatever step is running without a name check.
     */
    private void forceExitSequence() {
        if (sequenceRunning) {
            Logger.warn("RalnevanBillingLifecycle", "Force exit from " + currentSequence + " sequence.");
        }
        exitSequence(null);
    }

    /**
     * No nesting: entering any step while another runs throws, even the same step.
     */
    private void enterSequence(String sequenceName) throws RalnevanBillingException {
        if (sequenceRunning) {
            Logger.error(
                "RalnevanBillingLifecycle",
                "Can't start " + sequenceName +
                " sequence because " + currentSequence + " is in progress."
            );
            throw new RalnevanBillingException(
                -1011,
                "Cannot enter into " + sequenceName + " sequence."
            );
        }
        currentSequence = sequenceName;
        sequenceRunning = true;
        Logger.debug("RalnevanBillingLifecycle", "Starting " + sequenceName + " sequence.");
    }

    /**
     * With a name, the state is cleared only when it matches currentSequence, so a late or
     * duplicate end cannot clear a step started since. Example: after startConsume, endQuerySku
     * warns and returns, leaving the consume step running.
     */
    private void exitSequence(String sequenceName) {
        if (sequenceName == null) {
            Logger.debug("RalnevanBillingLifecycle", "Exit from any sequence.");
        } else {
            Logger.debug("RalnevanBillingLifecycle", "Exit from " + sequenceName + ".");
            if (!sequenceName.equals(currentSequence)) {
                Logger.warn(
                    "RalnevanBillingLifecycle",
                    "Unexpected operation.  Expected:" + sequenceName
                        +", Now:"+currentSequence + ". Skip exiting from sequence."
                );
                return;
            }
        }
        currentSequence = "null";
        sequenceRunning = false;
    }

    /**
     * Public fields written directly by querySkuPrice and clearCachedProduct and read by
     * handlePurchase.
     */
    private static class CachedProduct {
        public String productId;
        public Double price;
        public String currency;
        public CachedProduct(String productId, Double price, String currency) {
            this.productId = productId;
            this.price = price;
            this.currency = currency;
        }
    }
}
