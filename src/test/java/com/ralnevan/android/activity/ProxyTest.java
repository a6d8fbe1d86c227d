/*
 * Checks RalnevanProxyActivity, the app-to-app SSO landing activity and
 * SharedKeyValueStoreService, each against an SDK that setUp initializes again through SdkHost
 * before every test. Proxy launches are replayed in two steps: startActivityViaProxy records the
 * intent it would start, and proxyFor builds the proxy from that recorded intent. The test then
 * reads what the proxy itself started. The store test installs a package-manager shadow so the
 * signatures behind calling uids are really compared. The servers are stopped once, after all
 * tests.
 */
package com.ralnevan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Process;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;
import app.support.DialogRegistry;

import com.ralnevan.android.social.SdkHost;
import com.ralnevan.android.utils.apptoappsso.Token;
import com.ralnevan.android.utils.sharedkeyvaluestore.ISharedKeyValueStore;
import com.ralnevan.android.utils.sharedkeyvaluestore.SharedKeyValueStoreService;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBinder;

/** The proxy activity's launches and deep links, and the app-to-app SSO landing. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    /**
     * Host activity returned by SdkHost.initialize; intents the SDK starts are read back from its
     * shadow.
     */
    Activity activity;

    @AfterClass
    public static void stopServers() {
        SdkHost.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        activity = SdkHost.initialize();
    }

    /** The proxy as the OS starts it for the intent the SDK sent to it. */
    RalnevanProxyActivity proxyFor(Intent original, boolean taskRoot) {
        // The wrapping intent that startActivityViaProxy hands on is taken from the
        // started-activity queue and used to build the proxy, as the OS would.
        RalnevanProxyActivity.startActivityViaProxy(null, original);
        ActivityController<RalnevanProxyActivity> c = Robolectric.buildActivity(RalnevanProxyActivity.class, shadowOf(activity).getNextStartedActivity());
        // Task root is set before create() so that onCreate sees it. False models a proxy opened
        // on top of the game; true models a proxy alone in its task.
        shadowOf(c.get()).setIsTaskRoot(taskRoot);
        return c.create().get();
    }

    @Test
    public void externalIntentsLaunchButOwnActivitiesAreRefused() {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/help"));
        // An outside URL passes through: the proxy starts it unchanged and adds the host's package
        // as the browser application id.
        Intent started = shadowOf(proxyFor(browser, false)).getNextStartedActivity();
        assertEquals("https://example.com/help", started.getDataString());
        assertEquals(activity.getPackageName(), started.getStringExtra("com.android.browser.application_id"));

        // An explicit intent for an activity of this package is refused: the proxy starts nothing
        // and launching stays false.
        Intent own = new Intent().setComponent(new ComponentName(activity, RalnevanDashboardActivity.class));
        RalnevanProxyActivity refused = proxyFor(own, false);
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertTrue(!refused.launching);
    }

    @Test
    public void deepLinksReachThePendingLoginOrTheLauncher() {
        List<String> commands = new ArrayList<>();
        // Each completion event posted to DialogRegistry is recorded as its name plus its
        // url_command, which shows where the deep link was routed.
        DialogRegistry.getInstance().addObserver(new DialogListenerBase() {
            public void onEvent(CompletionEvent e) {
                commands.add(e.name + " " + e.extras.getString("url_command"));
            }
        });
        // When the proxy is not task root, the login_complete link is handed to the pending login
        // as one fromRalnevanProxyActivityOnNewIntent event that carries the full URL.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ralnevan-jp-" + SdkHost.APP_ID + ":///login_complete"));
        ActivityController<RalnevanProxyActivity> c = Robolectric.buildActivity(RalnevanProxyActivity.class, link);
        shadowOf(c.get()).setIsTaskRoot(false);
        c.create();
        assertEquals(List.of("fromRalnevanProxyActivityOnNewIntent ralnevan-jp-" + SdkHost.APP_ID + ":///login_complete"), commands);

        Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse("ralnevan-jp-" + SdkHost.APP_ID + ":///news")).putExtra("FromNotification", 7);
        // As task root, which is the state a notification tap is in when no game is running, the
        // proxy starts a MAIN intent that carries the link's data on to the launcher.
        RalnevanProxyActivity root = Robolectric.buildActivity(RalnevanProxyActivity.class, tap).create().get();
        Intent launcher = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, launcher.getAction());
        assertEquals(tap.getData(), launcher.getData());
    }

    @Test
    public void appToAppSsoSendsTheWebViewToTheClientScheme() {
        // The page to open follows url= in the SSO link, and the landing activity loads exactly
        // that page in its WebView.
        Intent sso = new Intent(Intent.ACTION_VIEW, Uri.parse("mobagesso-jp-" + SdkHost.APP_ID + "://url=https://localhost:18443/sso"));
        SLAppToAppActivity landing = Robolectric.buildActivity(SLAppToAppActivity.class, sso).setup().get();
        android.webkit.WebView web = findWebView(landing.getWindow().getDecorView());
        assertEquals("https://localhost:18443/sso", shadowOf(web).getLastLoadedUrl());
        // A main-frame redirect to the connect login page is what triggers the hand-off: the
        // landing starts this app id's client scheme and then finishes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new android.webkit.WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://connect.ralnevan.jp/login?x=1"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Map.of(); }
        });
        assertEquals("ralnevan-client://" + SdkHost.APP_ID + "/", shadowOf(landing).getNextStartedActivity().getDataString());
        assertTrue(landing.isFinishing());
    }

    /** The OS's uid check: the signatures of the packages of the two uids (Robolectric's always matches). */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SignaturesByUid extends ShadowApplicationPackageManager {
        @Implementation
        protected int checkSignatures(int uid1, int uid2) {
            // Each uid maps to the first package given for it by setPackagesForUid. For example,
            // 20002 maps to jp.stranger, whose signature 0d0e0f differs from the host's 0a0b0c, so
            // the check reports a mismatch.
            return checkSignatures(getPackagesForUid(uid1)[0], getPackagesForUid(uid2)[0]);
        }
    }

    @Test
    @Config(shadows = SignaturesByUid.class)
    public void sharedStoreAnswersSameSignatureCallersOnly() throws Exception {
        Signature ours = new Signature("0a0b0c");
        // The host package gets signature 0a0b0c and its own uid is mapped to it, so the service's
        // uid also resolves through the shadow above.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[]{ours};
        shadowOf(activity.getPackageManager()).setPackagesForUid(Process.myUid(), activity.getPackageName());
        // jp.sibling shares the host signature under uid 20001; jp.stranger has a different one
        // under uid 20002.
        for (String pkg : new String[]{"jp.sibling", "jp.stranger"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.signatures = new Signature[]{pkg.equals("jp.sibling") ? ours : new Signature("0d0e0f")};
            shadowOf(activity.getPackageManager()).installPackage(info);
            shadowOf(activity.getPackageManager()).setPackagesForUid(pkg.equals("jp.sibling") ? 20001 : 20002, pkg);
        }
        Intent bind = new Intent().setComponent(new ComponentName(activity, SharedKeyValueStoreService.class));
        // asInterface on a binder from the same process returns the service object itself. Calls
        // therefore run directly, and the calling uid is whatever ShadowBinder was last given.
        ISharedKeyValueStore store = ISharedKeyValueStore.Stub.asInterface(
                Robolectric.buildService(SharedKeyValueStoreService.class, bind).create().get().onBind(bind));

        // As 20001, the sibling's token is stored and read back with its secret.
        ShadowBinder.setCallingUid(20001);
        store.set("remember_me_token", new Token("tok", "sec"));
        assertTrue(store.has("remember_me_token"));
        assertEquals("sec", Token.fromValue(store.get("remember_me_token")).getSecret());

        // As 20002, the write is dropped and reads return nothing. The sibling's token is still
        // there afterwards, so the refused caller neither overwrote nor cleared it.
        ShadowBinder.setCallingUid(20002);
        store.set("remember_me_token", new Token("bad", "bad"));
        assertTrue(!store.has("remember_me_token"));
        assertNull(Token.fromValue(store.get("remember_me_token")));
        ShadowBinder.setCallingUid(20001);
        assertEquals("tok", Token.fromValue(store.get("remember_me_token")).getToken());
    }

    /**
     * Depth-first search of the view tree that returns the first WebView found, or null when there
     * is none.
     */
    static android.webkit.WebView findWebView(android.view.View v) {
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
