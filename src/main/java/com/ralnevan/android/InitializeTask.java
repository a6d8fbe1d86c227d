/*
 * Fills the shared Platform from the activity's application context, its package info, the stored
 * device UUID and the carrier name. It then installs the ServerSettings built from string
 * resources and the consumer key and secret split from ocsKey. Next it replaces the static
 * instances of the text, dialog, billing and login controllers, optionally shows the splash, and
 * starts the session check through the new JPLoginController. The latch is counted down in every
 * case, so a caller blocked on it is released even when a step throws; only a complete run sets
 * initialized and started.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.activity.SdkConfigHolder;
import app.billing.BillingManager;
import app.dialog.ConfirmDialogController;
import app.dialog.SdkRegistrar;
import app.dialog.ServerModeMap;
import app.dialog.ServerSettings;
import app.dialog.TextRegistry;
import app.dialog.WebDialogController;
import app.support.DeviceIdProvider;
import app.support.HashUtil;

import com.ralnevan.android.jp.BalanceController;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.ui.PartialViewController;

import java.util.concurrent.CountDownLatch;

/**
 * The UI-thread half of Ralnevan.initialize: fills the Platform, installs the server settings
 * for the ServerMode, creates the SDK's controllers, shows the splash when asked, runs the SDK
 * session check and then lets the waiting caller go on.
 */
final class InitializeTask implements Runnable {

    private final Platform platform;
    private final Activity activity;
    private final String ocsKey;
    private final Ralnevan.Region region;
    private final Ralnevan.ServerMode serverMode;
    private final String appId;
    private final String environment;
    private final boolean showSplash;
    private final CountDownLatch latch;

    InitializeTask(Platform platform, Activity activity, String ocsKey, Ralnevan.Region region,
                   Ralnevan.ServerMode serverMode, String appId, String environment, boolean showSplash,
                   CountDownLatch latch) {
        this.platform = platform;
        this.activity = activity;
        this.ocsKey = ocsKey;
        this.region = region;
        this.serverMode = serverMode;
        this.appId = appId;
        this.environment = environment;
        this.showSplash = showSplash;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            Context context = activity.getApplicationContext();
            // platform.context must be set here, before createServerSettings, because setting()
            // and Platform.getResourceId read it rather than the local context.
            platform.context = context;
            platform.appId = appId;
            platform.region = region;
            platform.serverMode = serverMode;
            // the environment names the market: "amkt" for Google Play, "mbga" (or none) for the platform's own
            platform.marketCode = Ralnevan.MarketCode.fromString(environment);
            try {
                // When the package lookup fails it is only logged; versionCode, versionName and
                // generatedHash keep whatever values they had and setup goes on.
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                platform.versionCode = info.versionCode;
                platform.versionName = info.versionName;
                Signature[] signatures = info.signatures;
                // Only the first signing certificate is hashed; with none, generatedHash is left
                // as it was.
                if (signatures != null && signatures.length > 0) {
                    // Signature.toChars gives the certificate as hex characters, so the hash is
                    // taken over that text.
                    platform.generatedHash = HashUtil.sha1Hex(new String(signatures[0].toChars()));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("InitializeTask", "package info not found", e);
            }
            platform.uuid = DeviceIdProvider.INSTANCE.getOrCreateUuid(context).toString();
            // deviceId is set to the same UUID string.
            platform.deviceId = platform.uuid;
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // With no telephony service or a null operator name, mobileCarrier keeps its earlier
            // value.
            if (telephony != null && telephony.getNetworkOperatorName() != null) {
                platform.mobileCarrier = telephony.getNetworkOperatorName();
            }
            platform.platformState = serverMode;
            BalanceController.instance = new BalanceController();

            // Any failure inside createServerSettings, such as a missing resource or an unknown
            // env name, propagates out of run and skips every step after it; the finally block
            // still releases the latch.
            ServerConfig.setInstance(createServerSettings());

            // the ocs key is "consumerKey:consumerSecret", or the secret alone with the app id as key
            SdkConfigHolder.instance = new SdkConfigHolder();
            // The split is at the first colon: "k:s:x" gives key "k" and secret "s:x"; "s" alone
            // gives key appId and secret "s"; a null ocsKey gives key appId and, through
            // String.valueOf, the secret "null".
            int colon = ocsKey == null ? -1 : ocsKey.indexOf(':');
            SdkConfigHolder.instance.settings.consumerKey = colon < 0 ? appId : ocsKey.substring(0, colon);
            SdkConfigHolder.instance.settings.consumerSecret = colon < 0 ? String.valueOf(ocsKey) : ocsKey.substring(colon + 1);

            TextRegistry.instance = new TextRegistry();
            WebDialogController.instance = new WebDialogController();
            ConfirmDialogController.instance = new ConfirmDialogController();
            PartialViewController.getInstance();
            BillingManager.instance = new BillingManager();
            new SdkRegistrar();

            JPLoginController loginController = new JPLoginController();
            LoginController.instance = loginController;
            // The splash is requested before initializeSdkSession starts.
            if (showSplash) {
                loginController.showSplashScreen(com.ralnevan.android.nativesdk.R.layout.ralnevan_splash);
            }
            loginController.initializeSdkSession();

            // Reached only when every step above returned normally; an exception leaves both flags
            // unchanged.
            platform.initialized = true;
            platform.started = true;
        } finally {
            // Counting down in finally keeps a caller waiting on the latch from blocking forever
            // when a step throws.
            latch.countDown();
        }
    }

    /** The hosts of the ServerMode, from the settings that ship with the app (res/values/platform.xml). */
    private ServerSettings createServerSettings() {
        String mode;
        // ServerModeMap turns the enum's ordinal into a case number; case 1 selects "production",
        // and every other mode selects "sandbox".
        switch (ServerModeMap.$SwitchMap$com$ralnevan$android$Ralnevan$ServerMode[serverMode.ordinal()]) {
            case 1:
                mode = "production";
                break;
            default:
                mode = "sandbox";
                break;
        }
        ServerSettings settings = new ServerSettings();
        settings.hostName = setting("ralnevan_" + mode + "_host");
        settings.baseUrl = "https://" + settings.hostName;
        settings.webBaseUrl = settings.baseUrl;
        settings.apiHost = settings.baseUrl;
        settings.clientKey = settings.baseUrl;
        settings.secretKey = setting("ralnevan_" + mode + "_rpc_host");
        settings.analyticsKey = setting("ralnevan_" + mode + "_analytics_key");
        // Enum.valueOf throws IllegalArgumentException when the resource text names no ServerEnv
        // constant.
        settings.env = ServerConfig.ServerEnv.valueOf(setting("ralnevan_" + mode + "_env"));
        settings.usage = mode.equals("production") ? ServerConfig.ServerUsage.Service : ServerConfig.ServerUsage.Sandbox;
        settings.gameId = appId;
        settings.region = region.toString();
        return settings;
    }

    private String setting(String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return platform.context.getString(platform.getResourceId(name, "string"));
    }
}
