/*
 * Runs an SDK login session through a hidden or visible login web view. It seeds WebView cookies
 * that describe the device and app, signs OAuth request URLs against the configured server, reads
 * callback parameters to choose the next step, stores returned tokens, schedules their refresh,
 * and notifies platform login listeners. The constructor builds the login dialog and registers
 * resume and proxy-intent hooks. login, openAuthPage and checkSessionState each reseed cookies
 * through onLogoutComplete and load a signed URL, while loginWithId and setToken react to the
 * server's callbacks. These methods share the mutable flags below, so their order matters:
 * inLoginFlow and splashPending decide when listeners hear onLoginComplete, and logoutFinished
 * gates every SSO load.
 */
package com.ralnevan.android.jp;

import app.activity.ActivityHolder;
import app.activity.LoginRequest;
import app.activity.SdkConfigHolder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.Platform;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.analytics.AnalyticsDeviceInfo;
import com.ralnevan.android.fcm.RemoteNotificationController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.DialogManager;

import app.dialog.BaseDialog;
import app.dialog.DelayedPostTask;
import app.dialog.HandlerTimerTask;
import app.dialog.InitializeResponseHandler;
import app.dialog.LoginDialog;
import app.dialog.LoginResponseHandler;
import app.dialog.LogoutCompletion;
import app.dialog.ProxyIntentListener;
import app.dialog.ResumeHandler;
import app.dialog.ServerSettings;
import app.dialog.SplashHolder;
import app.dialog.TextRegistry;
import app.dialog.TimeoutHandler;
import app.dialog.WebDialog;
import app.dialog.WebDialogController;
import app.dialog.WebViewHolder;

import webview.RalnevanWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TreeMap;

import jp.obtarel.android.http.HttpRequest;

import app.support.HashUtil;
import app.support.OrientationUtil;
import app.support.OAuthRequest;
import app.support.SdkInfo;
import app.support.ServerParams;
import app.support.UrlParamParser;

import app.http.HttpRequestBuilder;

import app.http.QueryParam;
import jp.obtarel.android.http.util.PersistentCookieStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class JPLoginController extends com.ralnevan.android.LoginController {
    private static final String TAG = "JPLoginController";

    /**
     * Host suffixes taken from the comma-separated "allowed_hosts" callback parameter in
     * loginWithId. isValid accepts a host that equals one of them or ends with "." plus one of
     * them.
     */
    public final ArrayList allowedHosts;

    /**
     * Filled once, on the first isValid call, with 16 prefix combinations of the configured
     * hostName. Nothing shown clears it, so later calls reuse the same list.
     */
    public final ArrayList hostPatterns;

    /**
     * Set true when a login, forced login or credential login starts. It is cleared only after
     * listeners have received onLoginComplete, and while it is true a newly stored token triggers
     * that notification.
     */
    public boolean inLoginFlow;
    /**
     * Read once in onLoginComplete to decide whether to deliver the login result or fetch new
     * tokens, then reset to false there.
     */
    public boolean loginPending;
    /**
     * Progress marker: NOT_IN_SEQUENCE at construction, STARTED in login, CALLBACK_RECEIVED on
     * each loginWithId, and LOGIN_DONE after refresh or stored credentials. loginWithId reads the
     * previous value to decide whether "no_reload" is honoured.
     */
    public LoginController.LoginSequence loginSequence;
    public LoginDialog loginDialog;
    /**
     * True until a logout dialog has been shown successfully. openSsoUrl loads nothing while it is
     * false.
     */
    public boolean logoutFinished;
    /**
     * Token refresh timer created by setTokenSession. It and handler are replaced or cleared only
     * under this object's lock.
     */
    public Timer refreshTimer = null;
    /**
     * When openOutgoingUrl is set, the next setTokenSession opens this URL in a VIEW intent
     * instead of notifying login listeners. Both values are then reset.
     */
    public String outgoingUrl = null;
    public boolean openOutgoingUrl;
    /**
     * False until the first onLoginComplete call. Each later call first re-checks the session with
     * State.ON_RESUME.
     */
    public boolean resumed;
    /**
     * Sent as "1" or "0" in the skip_browser_sso parameter of every /_lg URL this class builds.
     */
    public boolean skipBrowserSso;
    /**
     * The SplashHolder most recently created by showSplashScreen. clearSession stops its timer
     * while its state is 1.
     */
    public SplashHolder splashScreen = null;
    /**
     * Set when a token arrives during a login flow but no login listener is registered yet. The
     * next successful notification first calls onSplashComplete on every listener in the listener
     * map.
     */
    public boolean splashPending;
    /**
     * Created together with refreshTimer in setTokenSession and cleared with it in
     * cancelRefreshTimer.
     */
    public Handler handler = null;

    public JPLoginController() {
        handler = null;
        refreshTimer = null;
        splashScreen = null;
        // The same current activity is used for the dialog and for the resume listener, so a
        // controller built before any activity exists cannot create either.
        Activity context = ActivityHolder.getInstance().getCurrentActivity();
        createLoginDialog(context);
        resumed = false;
        loginPending = false;
        openOutgoingUrl = false;
        outgoingUrl = null;
        logoutFinished = true;
        splashPending = false;
        // Seeds the SDK cookies now. If ServerConfig is not ready, the call only logs and returns,
        // leaving no cookies set.
        onLogoutComplete();
        inLoginFlow = false;
        allowedHosts = new ArrayList();
        hostPatterns = new ArrayList();
        loginSequence = LoginController.LoginSequence.NOT_IN_SEQUENCE;
        skipBrowserSso = false;
        ActivityHolder.getInstance().addListener(new ResumeHandler(this, context));
        LoginController.setObserver(new ProxyIntentListener(this));
    }

    /**
     * Copies "vc_name" and "vc_unit_name" from a JSON string into the shared LoginController
     * instance, touching only the keys that are present. For example {"vc_name":"Gold"} updates
     * vcName and leaves vcUnitName unchanged. Parse failures and an uninitialized SDK are logged
     * and swallowed.
     */
    public static void applyVcInfo(String s)
    {
        try
        {
            JSONObject jsonobject;
            LoginController appInfo;
            String vcName;
            String vcUnitName;
            jsonobject = new JSONObject(s);

            if(jsonobject.has("vc_name"))
            {
                vcName = jsonobject.getString("vc_name");
                appInfo = getInstance();
                if (vcName != null) {
                    appInfo.vcName = vcName;
                } else {
                    appInfo.getClass();
                }
            }
            if(jsonobject.has("vc_unit_name"))
            {
                vcUnitName = jsonobject.getString("vc_unit_name");
                appInfo = getInstance();
                if (vcUnitName != null) {
                    appInfo.vcUnitName = vcUnitName;
                } else {
                    appInfo.getClass();
                }
            }
        }
        catch(JSONException jsonexception)
        {
            Log.e(TAG, "parse error...");
        }
        catch(SDKException e)
        {
            Log.e(TAG, "Ralnevan is not initialized.");
        }
        catch(NullPointerException e)
        {
            Log.e(TAG, "appInfo is null", e);
        }
    }

    @Override
    public final void login() throws SDKException {
        ServerParams credentials = SdkConfigHolder.instance.settings;
        String s = "";
        // The token fields are emptied before signing, so this request is signed with the consumer
        // credentials alone.
        credentials.accessToken = "";
        credentials.tokenSecret = "";
        onLogoutComplete();
        loginSequence = LoginController.LoginSequence.STARTED;
        inLoginFlow = true;
        String sdkType = "";
        // If UTF-8 encoding throws, both values stay empty strings and are still sent.
        try {
            sdkType = URLEncoder.encode(SdkInfo.getTargetWithOs(), "UTF-8");
            s = URLEncoder.encode(ActivityHolder.getInstance().getCurrentActivity().getComponentName().getPackageName(), "UTF-8");
        }
        catch (UnsupportedEncodingException unsupportedencodingexception) {
        }
        String baseUrl = ((ServerSettings) ServerConfig.getInstance()).baseUrl;
        String chkAndAuth = baseUrl + "/_sdk_chk_and_auth";
        OAuthRequest oauthSigner = new OAuthRequest();
        TreeMap treemap = buildAuthParams(State.ON_LAUNCH);
        // The first identifier is the URL-encoded package name, while the second is the raw
        // package name.
        treemap.put("SP_SDK_BUNDLE_IDENTIFIER", s);
        treemap.put("SP_SDK_RALNEVAN_BUNDLE_IDENTIFIER", ActivityHolder.getInstance().getCurrentActivity().getComponentName().getPackageName());
        treemap.put("SP_SDK_TYPE", sdkType);
        treemap.put("SP_SDK_NOTIFICATION_TOKEN_TYPE", "FCM");
        oauthSigner.setCredentials(SdkConfigHolder.instance.settings);
        oauthSigner.signRequest(chkAndAuth, treemap);
        // s is reused here, and from now on it holds the full signed URL.
        s = chkAndAuth + "?" + oauthSigner.buildQueryString();
        LoginRequest loginrequest = new LoginRequest();
        loginrequest.visible = false;
        loginrequest.useTimeout = false;
        loginrequest.forceLogin = false;
        // prepareLoginView may return null, in which case nothing is loaded and the flow stops
        // silently.
        RalnevanWebViewClient webviewclient = this.loginDialog.prepareLoginView(loginrequest);
        if(webviewclient != null) {
            webviewclient.loadUrl(s, null);
        }
    }

    /**
     * Loads a signed /_sdk_auth request carrying an oauth_callback, in the hidden login view.
     * State only affects the on_resume parameter, through buildAuthParams.
     */
    public final void openAuthPage(State state) throws SDKException {
        onLogoutComplete();
        String baseUrl = ((ServerSettings) ServerConfig.getInstance()).baseUrl;
        baseUrl = baseUrl + "/_sdk_auth";
        OAuthRequest oauthSigner = new OAuthRequest();
        TreeMap treemap = buildAuthParams(state);
        treemap.put("oauth_callback", "ngcore:///oauth_callback");
        // Works on a copy so that the stored token stays untouched
        ServerParams credentials = new ServerParams(SdkConfigHolder.instance.settings);
        credentials.accessToken = "";
        credentials.tokenSecret = "";
        // The signer gets its own copy, so signing can never write into the shared settings.
        oauthSigner.credentials = new ServerParams(credentials);
        oauthSigner.signRequest(baseUrl, treemap);
        baseUrl = baseUrl + "?" + oauthSigner.buildQueryString();
        LoginRequest loginrequest = new LoginRequest();
        loginrequest.visible = false;
        loginrequest.useTimeout = false;
        loginrequest.forceLogin = false;
        RalnevanWebViewClient webviewclient = loginDialog.prepareLoginView(loginrequest);
        if(webviewclient != null)
            webviewclient.loadUrl(baseUrl, null);
    }

    /**
     * Re-checks the session at /_sdk_chk2. Unlike openAuthPage, this request is signed with the
     * stored token and secret as they are.
     */
    public final void checkSessionState(State state) throws SDKException {
        onLogoutComplete();
        String baseUrl = ((ServerSettings) ServerConfig.getInstance()).baseUrl;
        baseUrl = baseUrl + "/_sdk_chk2";
        OAuthRequest oauthSigner = new OAuthRequest();
        TreeMap treemap = buildAuthParams(state);
        oauthSigner.setCredentials(SdkConfigHolder.instance.settings);
        oauthSigner.signRequest(baseUrl, treemap);
        baseUrl = baseUrl + "?" + oauthSigner.buildQueryString();
        LoginRequest loginrequest = new LoginRequest();
        loginrequest.visible = false;
        loginrequest.useTimeout = false;
        loginrequest.forceLogin = false;
        RalnevanWebViewClient webviewclient = loginDialog.prepareLoginView(loginrequest);
        if(webviewclient != null)
            webviewclient.loadUrl(baseUrl, null);
    }

    @Override
    public final void onLoginComplete() {
        Intent intent = ActivityHolder.getInstance().getCurrentActivity().getIntent();
        Bundle bundle = intent.getExtras();
        int requestCode = RalnevanDashboardActivity.requestCode;
        if(bundle != null) {
            try {
                // When a "uri" extra is present, its redirect_uri, token and provider go to
                // handleSsoResponse and the method returns at once. resumed and loginPending are
                // then left untouched.
                if(bundle.getString("uri") != null) {
                    Uri uri = Uri.parse(bundle.getString("uri"));
                    handleSsoResponse(uri.getQueryParameter("redirect_uri"), uri.getQueryParameter("token"),
                            uri.getQueryParameter("provider"));
                    return;
                }
            } catch(Exception exception) {
                Log.e(TAG, "failed to get token", exception);
            }
        }
        if((bundle = intent.getBundleExtra("RALNEVAN_API_CALL")) != null) {
            Log.w(TAG, (new StringBuilder("NOT IMPLEMENTED YET!  onResume() bundle=")).append(bundle).toString());
            // The extra is removed so the same intent is not handled again on the next call.
            intent.removeExtra("RALNEVAN_API_CALL");
        }
        try
        {
            // The first call only marks resumed. Later calls send an ON_RESUME session check.
            if(resumed) {
                checkSessionState(State.ON_RESUME);
            }
        }
        catch(SDKException sdkexception)
        {
            Log.w(TAG, "updateAccessToken() failed.", sdkexception);
        }
        resumed = true;
        if(loginPending)
        {
            ServerParams credentials = SdkConfigHolder.instance.settings;
            // An empty token or secret means the login did not finish, so refresh() reopens the
            // auth page to obtain tokens.
            if(credentials == null || TextUtils.isEmpty(credentials.accessToken) || TextUtils.isEmpty(credentials.tokenSecret))
            {
                Log.w(TAG, "The credentials is not valid.  Fetching new tokens...");
                String l_3 = SdkConfigHolder.instance.userId;
                refresh();
            } else
            {
                String l_2 = SdkConfigHolder.instance.userId;
                if(inLoginFlow) {
                    // Same notification rule as in setTokenSession. If there are no listeners,
                    // splashPending remembers that onSplashComplete is still owed.
                    HashSet hashset = Platform.getInstance().getLoginListeners();
                    if(!hashset.isEmpty()) {
                        if(splashPending) {
                            // onSplashComplete goes to every set in the listener map, while
                            // onLoginComplete goes only to the set returned by getLoginListeners.
                            for(Iterator iterator = Platform.getInstance().loginListeners.values().iterator(); iterator.hasNext();) {
                                for(Iterator iterator1 = ((Set)iterator.next()).iterator(); iterator1.hasNext();) {
                                    ((Ralnevan.PlatformListener)iterator1.next()).onSplashComplete();
                                }
                            }
                        }
                        splashPending = false;
                        for(Iterator iterator3 = hashset.iterator(); iterator3.hasNext();) {
                            ((Ralnevan.PlatformListener)iterator3.next()).onLoginComplete(l_2);
                        }

                        inLoginFlow = false;
                    } else {
                        splashPending = true;
                    }

                }

            }
        }
        loginPending = false;
    }

    @Override
    public final void onLogoutComplete() {
        String appId = Platform.getInstance().appId;
        int i = Platform.getInstance().versionCode;
        String s;
        String s1;
        try {
            s = ((ServerSettings) ServerConfig.getInstance()).apiHost + "/";
            s1 = "." + ((ServerSettings) ServerConfig.getInstance()).hostName;
        }catch(SDKException sdkexception)
        {
            Log.e(TAG, "ServerConfig is not initialized:", sdkexception);
            return;
        }
        CookieManager cookiemanager;
        (cookiemanager = CookieManager.getInstance()).setCookie(s, (new StringBuilder("SP_SDK_DEVICE_ID=")).append(AnalyticsDeviceInfo.getDeviceId()).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_TYPE=")).append(SdkInfo.getTargetWithOs()).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_VERSION=")).append(Ralnevan.getSdkVersion()).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_GAME_ID=")).append(appId).append(";domain=").append(s1).toString());
        String packageName = ActivityHolder.getInstance().getCurrentActivity().getComponentName().getPackageName();
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_ANDROID_PACKAGE=")).append(packageName).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_BUNDLE_IDENTIFIER=")).append(packageName).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_RALNEVAN_BUNDLE_IDENTIFIER=")).append(ActivityHolder.getInstance().getCurrentActivity().getComponentName().getPackageName()).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_APP_IDENTIFIER=android:")).append(packageName).append(";domain=").append(s1).toString());
        // The value written here is the literal text "android_id", not a looked-up identifier.
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_A_ID=")).append("android_id;domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_VERSION_CODE=")).append(i).append(";domain=").append(s1).toString());
        StringBuilder duidBuilder = new StringBuilder("SP_SDK_DUID=");
        String s7 = Platform.getInstance().uuid;
        // iat holds epoch milliseconds stored as a double.
        double d = System.currentTimeMillis();
        String s4 = Platform.getInstance().appId;
        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("jti", s7);
            jsonobject.put("iat", d);
            jsonobject.put("iss", s4);
            jsonobject.put("idfa", "");
        } catch (JSONException j) {
            j.printStackTrace();
        }
        // The DUID cookie is a JWT over jti, iat, iss and idfa, signed with the consumer secret
        // from the stored settings.
        cookiemanager.setCookie(s, duidBuilder.append(HashUtil.signJwt(jsonobject, SdkConfigHolder.instance.settings.consumerSecret)).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_SIGNATURE=")).append(Platform.getInstance().generatedHash).append(";domain=").append(s1).toString());
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_PLAYABLE_WITHOUT_LOGIN=")).append(Platform.getInstance().playableWithoutLogin).append(";domain=").append(s1).toString());
        // "1" is sent only when the market code is GOOGLE_ANDROID_MARKET; any other market sends
        // "0".
        cookiemanager.setCookie(s, (new StringBuilder("SP_SDK_USE_VC=")).append(Platform.getInstance().marketCode != Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET ? "0" : "1").append(";domain=").append(s1).toString());
        cookiemanager.getCookie(s);
    }

    public final void dismissLoginDialog() {
        // The visibility check and dismiss run under the controller lock, shared with the
        // synchronized token and timer methods.
        synchronized(this) {
            if(loginDialog != null && loginDialog.isShowing())
                loginDialog.dismiss();
        }
    }

    /**
     * Mirrors the WebView cookies for the initialize URL into a PersistentCookieStore, flushes it,
     * then sends an HTTP request to /_sdk_chk_initialize with the web view's user agent.
     * InitializeResponseHandler handles the reply.
     */
    public final void initializeSdkSession() {

        try {
            HttpRequestBuilder httprequestbuilder = new HttpRequestBuilder();
            String s = ((ServerSettings) ServerConfig.getInstance()).hostName;
            String svr = "https://" + s + "/_sdk_chk_initialize?on_launch=1";

            PersistentCookieStore cookiestore = new PersistentCookieStore(ActivityHolder.getInstance().getCurrentActivity());
            String as[] = CookieManager.getInstance().getCookie(svr).split(";");
            ArrayList arraylist = new ArrayList();
            String as1[] = as;
            int i = as1.length;
            for(int j = 0; j < i; j++)
            {
                String s3 = as1[j];
                // The pair is split on every '=', so only the first two pieces are used, and a
                // fragment without '=' is skipped.
                String as4[] = s3.trim().split("=");
                if(as4.length > 1)
                {
                    HttpCookie httpcookie;
                    (httpcookie = new HttpCookie(as4[0], as4[1])).setDomain(s);
                    httpcookie.setPath("/");
                    arraylist.add(httpcookie);
                }
            }
            URI uri = java.net.URI.create(svr);
            HttpCookie httpcookie2;
            for(Iterator iterator = arraylist.iterator(); iterator.hasNext();) {
                httpcookie2 = (HttpCookie)iterator.next();
                if(httpcookie2 == null)
                    throw new NullPointerException("cookie == null");
                URI uri_1;
                if(uri != null)
                    try
                    {
                        // Cookies are keyed by an http URI with the host only, falling back to the
                        // full URI if that cannot be built.
                        uri_1 = new URI("http", uri.getHost(), null, null);
                    }
                    catch(URISyntaxException urisyntaxexception) {
                        uri_1 = uri;
                    }
                else
                    uri_1 = null;
                List cookies;
                if((cookies = (List) cookiestore.cookies.get(uri_1)) == null) {
                    cookies = new ArrayList();
                    cookiestore.cookies.put(uri_1, cookies);
                } else
                    {
                        // Removing first makes an equal cookie (same name, domain and path under
                        // HttpCookie equality) get replaced rather than duplicated.
                        cookies.remove(httpcookie2);
                    }
                cookies.add(httpcookie2);
            }

            cookiestore.flush();
            httprequestbuilder.setBaseUrl(svr);
            String s1 = this.loginDialog.getWebView(1).getSettings().getUserAgentString();
            httprequestbuilder.userAgent = s1;
            HttpRequestBuilder.setCookieStore(cookiestore);
            httprequestbuilder.execute(new HttpRequest(), new InitializeResponseHandler());
        } catch (SDKException sdkexception) {
            Log.e(TAG, "Ralnevan System is not ready.", sdkexception);
        }
    }

    public final synchronized void cancelRefreshTimer() {
        if(refreshTimer != null) {
            // cancel stops future runs, and purge drops the cancelled tasks from the queue.
            // Nulling both lets setTokenSession tell that no timer is active.
            refreshTimer.cancel();
            refreshTimer.purge();
            handler = null;
            refreshTimer = null;
        }
    }

    @Override
    public final void clearSession() {
        WebViewHolder webviewholder[] = loginDialog.webViews;
        if(webviewholder != null)
        {
            WebViewHolder as[] = webviewholder;
            int i = as.length;
            int j = 0;
            while(j < i) 
            {
                if(as[j] != null) {
                    LoginWebViewClient webviewclient;
                    if((webviewclient = as[j].webViewClient) != null) {
                        webviewclient.resetState();
                        webviewclient.cancelTimeout();
                        webviewclient.timeoutMillis = 0;
                        webviewclient.pendingTimeout = false;
                    }
                }
                j++;
            }
        }
        cancelRefreshTimer();
        SplashHolder splashholder;
        if((splashholder = splashScreen) != null && splashholder.state == 1) {
            synchronized(splashholder) {
                Timer timer = splashholder.timer;
                if(timer != null) {
                    timer.cancel();
                    splashholder.timer.purge();
                    splashholder.timer = null;
                }
            }
            splashholder.state = 2;
        }
    }

    @Override
    public final void refresh() {
        dismissLoginDialog();
        loginSequence = LoginController.LoginSequence.LOGIN_DONE;
        try {
            openAuthPage(State.ON_LOGIN);
            return;
        } catch (SDKException sdkexception) {
            Log.e(TAG, "getAccessToken error:", sdkexception);
        }
    }

    @Override
    public final boolean isValid(String s) {
        if(hostPatterns.isEmpty())
        {
            String s1 = null;
            try
            {
                s1 = ((ServerSettings) ServerConfig.getInstance()).hostName;
            }
            catch(SDKException sdkexception)
            {
                Log.e(TAG, "Ralnevan is not initialized.", sdkexception);
                return false;
            }

            String as[] = {
                    "", "pf.", "kt.", "ff."
            };
            String as1[] = {
                    "", "ssl.", "sp.", "ssl.sp."
            };
            // Patterns are built as first-list prefix + second-list prefix + hostName. With
            // hostName "example.com", i=1 and j=3 give "ssl.sp.pf.example.com", and i=0, j=0 gives
            // "example.com" itself.
            for(int i = 0; i < 4; i++)
            {
                String s2 = as[i];
                for(int j = 0; j < 4; j++)
                {
                    String s3 = as1[j];
                    hostPatterns.add((new StringBuilder()).append(s3).append(s2).append(s1).toString());
                }

            }

        }
        for(Iterator iterator = hostPatterns.iterator(); iterator.hasNext();)
            if(s.equals((String)iterator.next()))
                return true;

        // Suffix rule: for the allowed host "foo.com", both "foo.com" and "a.foo.com" pass, while
        // "barfoo.com" fails because it lacks the dot before the suffix.
        int k = s.length();
        for(Iterator iterator1 = allowedHosts.iterator(); iterator1.hasNext();)
        {
            String s4 = (String)iterator1.next();
            int l = s4.length();
            if(k >= l) {
                if(k == l) {
                    if(s.equals(s4)) {
                        return true;
                    }
                } else if(s.endsWith("." + s4)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final synchronized void setRequireLogin(boolean flag) throws SDKException {
        onLogoutComplete();

        inLoginFlow = true;
        loginDialog.setCancelable(flag);
        String s = ((ServerSettings) ServerConfig.getInstance()).baseUrl;
        Uri.Builder builder = Uri.parse(s).buildUpon();

        builder.appendQueryParameter("user_upgradable", "true").appendQueryParameter("skip_browser_sso", skipBrowserSso ? "1" : "0");
        if(OrientationUtil.isTablet()) {
            builder.appendQueryParameter("tablet", "1");
        }
        builder.appendQueryParameter("sso", "begin");
        // path() replaces any path already in baseUrl, so the request always goes to /_lg with the
        // query parameters added above.
        builder.path("/_lg");
        openSsoUrl(builder.build());
    }

    /**
     * Stores the token and secret, refreshes the push registration when remote notifications are
     * enabled, and restarts a fixed-rate refresh timer. i is the token lifetime in seconds. It
     * then applies s2 as JSON virtual-currency info and either opens a pending outgoing URL or
     * notifies login listeners.
     */
    public final void setTokenSession(String s, String s1, int i, String s2) {
        ServerParams l = SdkConfigHolder.instance.settings;

        l.accessToken = s;
        l.tokenSecret = s1;
        Context context1 = ActivityHolder.getInstance().getCurrentActivity();

        if(RemoteNotificationController.isUseRemoteNotification(context1.getApplicationContext())) {
            RemoteNotificationController.updateDeviceRegistrationTokenAsync(context1.getApplicationContext());
        }
        synchronized(this)
        {
            if(refreshTimer != null) {
                cancelRefreshTimer();
            }
            handler = new Handler();
            // Non-daemon timer whose DelayedPostTask uses the handler created on this thread. i
            // must be at least 1: a lifetime of 0 gives a zero period, which Timer rejects with
            // IllegalArgumentException.
            Timer timer = refreshTimer = new Timer(false);
            // Refresh the token after three quarters of its lifetime
            long period = (long) (i * 1000 * 0.75);
            // With i = 3600, the first run and each later run are 2700000 ms (45 minutes) apart. i
            // * 1000 is computed in int before the cast, so very large lifetimes wrap.
            timer.scheduleAtFixedRate(new DelayedPostTask(this), period, period);
        }

        applyVcInfo(s2);
        // A pending outgoing URL takes priority, and in that case login listeners are not notified
        // for this token.
        if(openOutgoingUrl) {
            if(TextUtils.isEmpty(outgoingUrl)) {
                Log.e(TAG, "The outgoing url is not defined.");
            } else {
                String outUrl = outgoingUrl;
                Uri uri = Uri.parse(outUrl);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                RalnevanProxyActivity.startActivityViaProxy(ActivityHolder.getInstance().getCurrentActivity(), intent);
            }
            outgoingUrl = null;
            openOutgoingUrl = false;
        } else {
            String s_t = SdkConfigHolder.instance.userId;
            if(inLoginFlow) {
                HashSet hashset = Platform.getInstance().getLoginListeners();
                if(!hashset.isEmpty()) {
                    if(splashPending) {
                        for(Iterator iterator = Platform.getInstance().loginListeners.values().iterator(); iterator.hasNext();) {
                            for(Iterator iterator1 = ((Set)iterator.next()).iterator(); iterator1.hasNext();) {
                                ((Ralnevan.PlatformListener)iterator1.next()).onSplashComplete();
                            }
                        }
                    }
                    splashPending = false;
                    for(Iterator iterator3 = hashset.iterator(); iterator3.hasNext();) {
                        ((Ralnevan.PlatformListener)iterator3.next()).onLoginComplete(s_t);
                    }
                    inLoginFlow = false;
                } else {
                    splashPending = true;
                }
            }
        }
    }

    @Override
    public final void loginWithId(String s) throws SDKException {
        Bundle bundle = UrlParamParser.parseUrlParams(s);
        LoginController.LoginSequence previousSequence = loginSequence;
        // The previous sequence is kept so that the no_reload check below can tell a fresh
        // callback from one that arrives mid-sequence.
        loginSequence = LoginController.LoginSequence.CALLBACK_RECEIVED;

        String s1 = bundle.getString("user_id");
        if(s1 != null) SdkConfigHolder.instance.userId = s1;



        s1 = bundle.getString("allowed_hosts");
        if(s1 != null) {
            allowedHosts.clear();
            // An empty list is never kept: "a.com,b.com" becomes two entries, while "" becomes one
            // empty entry.
            allowedHosts.addAll(Arrays.asList(s1.split(",")));
        }
        // no_reload is ignored when no sequence was running. Otherwise its presence skips every
        // branch below.
        if(previousSequence == LoginController.LoginSequence.NOT_IN_SEQUENCE || !bundle.containsKey("no_reload")) {
            if(bundle.containsKey("please_login")) {
                if(bundle.containsKey("other_user")) {
                    String s5 = ((ServerSettings) ServerConfig.getInstance()).baseUrl;
                    Uri.Builder builder2 = Uri.parse(s5).buildUpon();

                    builder2.appendQueryParameter("user_upgradable", "true").appendQueryParameter("skip_browser_sso", skipBrowserSso ? "1" : "0");
                    if(OrientationUtil.isTablet())
                    {
                        builder2.appendQueryParameter("tablet", "1");
                    }
                    builder2.appendQueryParameter("sso", "begin");
                    builder2.path("/_lg");
                    openSsoUrl(builder2.build());
                } else {
                    HashSet hashset = Platform.getInstance().getLoginListeners();
                    for(Iterator iterator2 = hashset.iterator(); iterator2.hasNext();)
                    {
                        ((Ralnevan.PlatformListener)iterator2.next()).onLoginRequired();
                    }

                    DialogManager dialogmanager = DialogManager.getInstance();
                    // Closes and forgets any dialog the shared DialogManager is showing, so the
                    // login-required handling is not hidden behind it.
                    if(dialogmanager.dialog != null && dialogmanager.dialog.isShowing())
                    {
                        dialogmanager.dialog.dismiss();
                        dialogmanager.dialog = null;
                    }
                }
            } else if(bundle.containsKey("login_complete")) {
                refresh();
            } else if(bundle.containsKey("logged_in") && bundle.containsKey("credentialsInfo"))
            {
                String s6 = bundle.getString("credentialsInfo");
                String s7 = bundle.getString("app_info");
                ServerParams serverparams = SdkConfigHolder.instance.settings;
                // The old token is cleared before parsing, so a malformed or error response leaves
                // the session without a token.
                serverparams.accessToken = "";
                serverparams.tokenSecret = "";
                String s8;
                try
                {
                    JSONObject jsonobject;
                    JSONObject jsonobject1 = new JSONObject(s6);
                    String errorText = jsonobject1.optString("error", "");
                    // The error is treated as present only when it is non-empty and not the
                    // literal text "null", which is what optString returns for a JSON null.
                    if(jsonobject1.has("error") && !errorText.equals("") && !errorText.equals("null"))
                    {
                        Log.e(TAG, "credentials json has some error:");
                        com.ralnevan.android.Error error = new com.ralnevan.android.Error(500, "invalid sign");
                        loginSequence = LoginController.LoginSequence.NOT_IN_SEQUENCE;
                        HashSet listeners = Platform.getInstance().getLoginListeners();
                        Iterator iterator4 = listeners.iterator();
                        while(iterator4.hasNext())
                        {
                            ((Ralnevan.PlatformListener)iterator4.next()).onLoginError(error);
                        }
                    } else
                        if(jsonobject1.has("credentials"))
                        {
                            jsonobject = jsonobject1.getJSONObject("credentials");
                            s1 = jsonobject.getString("oauth_token");
                            s8 = jsonobject.getString("oauth_token_secret");
                            // The callback carries no lifetime, so a fixed 3600 seconds is used,
                            // which means a refresh every 2700 seconds.
                            setTokenSession(s1, s8, 3600, "");
                        }
                }catch(JSONException jsonexception)
                {
                    Log.e(TAG, "parse error...");
                }

                // App info is applied and the dialog closed even when the credentials reported an
                // error.
                applyVcInfo(s7);
                dismissLoginDialog();
                loginSequence = LoginController.LoginSequence.LOGIN_DONE;
            } else if(bundle.containsKey("already_login"))
            {
                dismissLoginDialog();
                dismissLoginDialog();
                loginSequence = LoginController.LoginSequence.LOGIN_DONE;
                try
                {
                    openAuthPage(State.ON_LOGIN);
                    return;
                }
                catch(SDKException sdkexception)
                {
                    Log.e(TAG, "getAccessToken error:", sdkexception);
                }
            }
        }
    }

    @Override
    public final void setAutoLogin(boolean flag) {
        SdkConfigHolder config = SdkConfigHolder.instance;
        ServerParams serverParams = config.settings;

        serverParams.accessToken = "";
        serverParams.tokenSecret = "";
        config.userId = null;
        cancelRefreshTimer();
        if(flag) {
            try
            {
                String s;
                String s2;
                s = "https://" + ((ServerSettings) ServerConfig.getInstance()).hostName + "/";
                s2 = "." + ((ServerSettings) ServerConfig.getInstance()).hostName;

                CookieManager cookie = CookieManager.getInstance();

                cookie.getCookie(s);
                String s3 = CookieManager.getInstance().getCookie(s);
                HashMap hashmap = new HashMap();
                if(s3 != null)
                {
                    String as[];
                    int j = (as = s3.split(";")).length;
                    for(int k = 0; k < j; k++)
                    {
                        String s4 = as[k];
                        String as1[] = s4.split("=");
                        // "a" is kept with an empty value, "a=b" is kept trimmed, and a pair with
                        // more than one '=' is dropped.
                        if(as1.length == 1)
                            hashmap.put(as1[0].trim(), "");
                        if(as1.length == 2)
                            hashmap.put(as1[0].trim(), as1[1].trim());
                    }

                }
                Iterator iterator = hashmap.keySet().iterator();
                while(iterator.hasNext())
                {
                    String s5 = (String)iterator.next();
                    cookie.setCookie(s, (new StringBuilder()).append(s5).append("=").append("null").append(";expires=Thu, 01 Jan 1970 00:00:00 GMT;domain=").append(s2).toString());
                }
                cookie.getCookie(s);
            }
            catch(SDKException sdkexception)
            {
                Log.e(TAG, "deleteAllSdkCookies error:", sdkexception);
            }
            onLogoutComplete();
        }
    }

    /**
     * Builds the closing SSO URL /_lg with sso=end, user_upgradable and skip_browser_sso. token
     * and provider are added only when they are non-null.
     */
    public final Uri buildSsoUri(String s, String s1) throws SDKException {
        String s2 = ((ServerSettings) ServerConfig.getInstance()).baseUrl;
        Uri.Builder builder = Uri.parse(s2).buildUpon();

        builder.path("/_lg").appendQueryParameter("sso", "end").appendQueryParameter("user_upgradable", "true").appendQueryParameter("skip_browser_sso", skipBrowserSso ? "1" : "0");
        if(s != null) {
            builder.appendQueryParameter("token", s);
        }
        if(s1 != null) {
            builder.appendQueryParameter("provider", s1);
        }
        return builder.build();
    }

    /**
     * Copies into the WebView only the cookies whose domain equals s exactly, as name=value pairs,
     * then flushes so they persist.
     */
    public static void copyCookiesToWebView(JPLoginController jploginController, String s, CookieStore cookiestore) {
        jploginController.getClass();
        List list = cookiestore.getCookies();
        CookieManager cookiemanager = CookieManager.getInstance();
        for(Iterator iterator = list.iterator(); iterator.hasNext();)
        {
            HttpCookie httpCookie = (HttpCookie)iterator.next();
            if(s.equals(httpCookie.getDomain())) {
                cookiemanager.setCookie(s, (new StringBuilder()).append(httpCookie.getName()).append("=").append(httpCookie.getValue()).toString());
            }
        }
        CookieManager.getInstance().flush();
    }

    /**
     * A visible old dialog is dismissed before it is replaced. The new one cannot be cancelled
     * until setRequireLogin changes that.
     */
    public final void createLoginDialog(Context context) {

        if(loginDialog != null && loginDialog.isShowing())
            loginDialog.dismiss();
        loginDialog = new LoginDialog(context);
        loginDialog.setCancelable(false);
    }

    /**
     * The TreeMap keeps keys sorted, which gives the signer a fixed parameter order. With
     * ON_RESUME the result is {game_id=appId, on_launch="", on_resume="1"}, while every other
     * state leaves on_resume empty.
     */
    public static TreeMap buildAuthParams(State state) {
        TreeMap treemap = new TreeMap();
        treemap.put("on_launch", "");
        treemap.put("on_resume", state != State.ON_RESUME ? "" : "1");
        treemap.put("game_id", Platform.getInstance().appId);
        return treemap;
    }

    @Override
    public final void setToken(String s) {
        Bundle bundle = UrlParamParser.parseUrlParams(s);
        if(bundle.containsKey("url")) {
            Context context = ActivityHolder.getInstance().getCurrentActivity();
            String s2 = bundle.getString("url");

            Uri uri = Uri.parse(s2);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if(Build.VERSION.SDK_INT >= 30) {
                RalnevanProxyActivity.startActivityViaProxy(context, intent);
                Log.i(TAG, "for targetSdkVersion30, run RalnevanProxyActivity directy.");
            } else {
                String appId = Platform.getInstance().appId;
                // A URL using the scheme "ralnevan-jp-" + appId points back into this app, so it
                // is handled as a request to refresh the token.
                if(intent.getScheme().equals((new StringBuilder("ralnevan-jp-")).append(appId).toString())) {
                    try {
                        LoginController controller = LoginController.getInstance();
                        String userId = SdkConfigHolder.instance.userId;

                        controller.refresh();
                        return;
                    } catch (SDKException ex) {
                        Log.e(TAG, "Ralnevan is not initialized.");
                        return;
                    }
                }
                if(intent.getScheme().equals("ralnevan-jp")) {
                    // The package name is appended with "&", so such URLs are expected to already
                    // carry a query.
                    uri = Uri.parse(s2 + "&packageName=" + context.getPackageName());
                    intent = new Intent("android.intent.action.VIEW", uri);
                }
                List list;
                // API 33 added the ResolveInfoFlags overload; both calls use no flags.
                if(Build.VERSION.SDK_INT < 33) {
                    list = ActivityHolder.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(intent, 0);
                } else {
                    list = ActivityHolder.getInstance().getCurrentActivity().getPackageManager().queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0L));
                }
                ArrayList arraylist = new ArrayList();
                for(Iterator iterator = list.iterator(); iterator.hasNext();) {
                    String packageName = ((ResolveInfo)iterator.next()).activityInfo.packageName;
                    arraylist.add(packageName);
                }


                String as[] = null;
                if(bundle.containsKey("packages")) {
                    String packages;
                    if((packages = bundle.getString("packages")) != null && packages.length() > 0) {
                        as = packages.split(":");
                    }
                }
                String packageName = null;
                // Without a package list, the intent launches if any app can resolve it, and
                // otherwise a toast from TextRegistry is shown.
                if(as == null) {
                    if(arraylist.size() > 0) {
                        RalnevanProxyActivity.startActivityViaProxy(context, intent);
                        return;
                    }

                    Toast.makeText(context, TextRegistry.getText("端末に該当アプリが設置されていません。"), 0).show();
                    return;
                }
                int k = 0;
                int l = as.length;
                // The first listed package that is also installed wins. If none of the listed
                // packages is installed, nothing happens.
                while(k < l) {
                    packageName = as[k];
                    if(arraylist.contains(packageName)) {
                        intent.setPackage(packageName);
                        RalnevanProxyActivity.startActivityViaProxy(context, intent);
                        return;
                    }
                    k++;
                }
            }
        }
    }

    /**
     * Overlays a splash view on the current activity. It picks the best-fitting bundled splash
     * drawable for the screen width, starts a 2000 ms timer whose HandlerTimerTask ends the
     * splash, and sets state 1.
     */
    public final void showSplashScreen(int i) {
        Activity activity = ActivityHolder.getInstance().getCurrentActivity();
        SplashHolder splashholder;
        splashholder = splashScreen = new SplashHolder(this, activity, i);
        synchronized(splashholder) {
            ImageView imageview = (ImageView) splashholder.view.findViewById(activity.getResources()
                    .getIdentifier("image_view", "id", activity.getPackageName()));
            if(imageview != null) {
                Display display = activity.getWindowManager().getDefaultDisplay();
                int j = display.getWidth();
                boolean flag = j > display.getHeight();
                String sizes[];
                if(flag) {
                    sizes = new String[] {
                            "800x480", "960x540", "1280x720", "1920x1080"
                    };
                } else {
                    sizes = new String[] {
                            "480x800", "540x960", "720x1280", "1080x1920"
                    };
                }
                int l = 0;
                for(int current_k = 0; current_k < sizes.length; current_k++) {
                    String size = sizes[current_k];
                    String s = (new StringBuilder("ralnevan_splash_")).append(!flag ? "" : "landscape_").append(size).toString();
                    // For example, a landscape screen 1280 wide with 960x540 and 1920x1080
                    // drawables present first records the 960 image. It then picks the 1920 image
                    // because 1920 >= 1280.
                    int identifier = activity.getResources().getIdentifier(s, "drawable", activity.getPackageName());
                    if(identifier != 0) {
                        // The first drawable at least as wide as the screen wins, else the widest found
                        if(Integer.parseInt(size.substring(0, size.indexOf('x'))) >= j) {
                            l = identifier;
                            break;
                        }
                        l = identifier;
                    }
                }
                if(l != 0)
                {
                    imageview.setImageResource(l);
                }
            }
            // Both -1 values are MATCH_PARENT, so the splash covers the whole content area.
            splashholder.activity.addContentView(splashholder.view, new LinearLayout.LayoutParams(-1, -1));
            splashholder.handler = new Handler();
            (splashholder.timer = new Timer(false)).schedule(new HandlerTimerTask(splashholder), 2000L);
            splashholder.state = 1;
        }
    }

    @Override
    public final void logout(Ralnevan.OnLogoutComplete oncompletecallback) {
        WebDialogController webdialogcon;
        LogoutCompletion loutcompletion;
        String logoutUrl;
        try
        {
            logoutUrl = ((ServerSettings) ServerConfig.getInstance()).baseUrl + "/_sdk_logout";
            webdialogcon = WebDialogController.getInstance();
        }catch(SDKException sdkexception)
        {
            logoutFinished = true;
            if(oncompletecallback != null)
            {
                oncompletecallback.onCancel();
            }
            Log.e(TAG, "Ralnevan system is not ready.", sdkexception);
            return;
        }
        loutcompletion = new LogoutCompletion(this, webdialogcon, oncompletecallback);
        synchronized(webdialogcon) {
            // The completion is added under the controller's lock, because sessions is shared with
            // code run by the dialog.
            webdialogcon.sessions.add(loutcompletion);
        }
        try
        {
            webdialogcon.createDialog();

            // Reseeds the SDK cookies before the logout page loads, so the server still receives
            // device and app identity.
            LoginController.getInstance().onLogoutComplete();
            WebDialog webdialog = webdialogcon.dialog;

            RalnevanWebViewClient logoutClient = webdialog.webViewClient;
            if(logoutClient != null) {
                logoutClient.timeoutMillis = 10000;
                logoutClient.loadCallback = new TimeoutHandler(webdialog);
            }
            webdialog.show();
            RalnevanWebViewClient webviewclient = webdialog.webViewClient;
            if(webviewclient != null) {
                webviewclient.pendingTimeout = false;
                webviewclient.loadUrl(logoutUrl, null);
            }
            BaseDialog dialog = webdialogcon.dialog;
            if(dialog != null) {
                dialog.setCancelable(true);
            }
        }catch(SDKException sdkexception)
        {
            Log.e(TAG, "Fail to load logout URL");
            logoutFinished = true;
            if(oncompletecallback != null)
            {
                oncompletecallback.onCancel();
            }
            return;
        }
        // Reached only after the page started loading. While it stays false, openSsoUrl ignores
        // every SSO URL.
        logoutFinished = false;
    }

    /**
     * Chooses the SSO URI to load. Without a redirect, it builds the /_lg end URI from the token
     * and provider. A redirect is used only if its host passes isValid, and in both cases only
     * schemeless or http(s) URIs are opened.
     */
    public final void handleSsoResponse(String s, String s1, String s2) {
        Uri uri1;
        if(s == null) {
            try
            {
                uri1 = buildSsoUri(s1, s2);
            }
            catch(SDKException sdkexception)
            {
                Log.e(TAG, "Ralnevan is not initialized.", sdkexception);
                return;
            }
        } else {
            uri1 = Uri.parse(s);
        }
        if(uri1 != null) {
            String host = uri1.getHost();
            if(s != null && host != null && !isValid(host.toLowerCase())) {
                Log.e(TAG, "Could not load the URL as SSO response." + uri1);
                return;
            }

            String s3 = uri1.getScheme();

            if (s3 == null) {
                openSsoUrl(uri1);
                return;
            }

            s3 = s3.toLowerCase();

            if ("http".equals(s3) || "https".equals(s3)) {
                openSsoUrl(uri1);
                return;
            }
        }
        Log.e(TAG, "Could not load the URL as SSO response." + uri1);
    }

    /**
     * Does nothing unless logoutFinished is true. It splits the URI into base and query, decodes
     * the query into parameters, signs the base URL with them using an empty token secret, and
     * loads the result in the visible login view with its timeout enabled.
     */
    public final void openSsoUrl(Uri uri) {
        if(logoutFinished) {
            LoginRequest loginrequest = new LoginRequest();
            loginrequest.visible = true;
            loginrequest.useTimeout = true;
            loginrequest.forceLogin = false;
            OAuthRequest oauthSigner;
            (oauthSigner = new OAuthRequest(SdkConfigHolder.instance.settings)).credentials.tokenSecret = "";

            TreeMap treemap = new TreeMap();
            String s = uri.buildUpon().query(null).build().toString();

            String s6 = uri.getEncodedQuery();
            List list;

            URI uri1;
            try
            {
                uri1 = new URI("https://localhost/?" + s6);
            }
            catch(URISyntaxException urisyntaxexception)
            {
                Log.e("UrlUtils", "parseQueryString error", urisyntaxexception);
                uri1 = null;
            }

            if(uri1 == null) {
                list = null;
            } else {
                list = Collections.emptyList();
                String rawQuery = uri1.getRawQuery();
                if(rawQuery != null && rawQuery.length() > 0) {
                    List list2 = new ArrayList();
                    list = list2;
                    Scanner scanner = new Scanner(rawQuery);
                    scanner.useDelimiter("&");
                    for(; scanner.hasNext();)
                    {
                        String as[] = scanner.next().split("=");
                        // "a" gives a null value, and "a=b" is decoded normally. "a=b=c" throws
                        // IllegalArgumentException, which nothing in this method catches.
                        if(as.length == 0 || as.length > 2)
                        {
                            throw new IllegalArgumentException("bad parameter");
                        }
                        String s2;
                        try
                        {
                            s2 = URLDecoder.decode(as[0], "UTF-8");
                        }
                        catch(UnsupportedEncodingException unsupportedencodingexception4)
                        {
                            throw new IllegalArgumentException(unsupportedencodingexception4);
                        }
                        String s3 = null;
                        if(as.length == 2)
                            try
                            {
                                s3 = URLDecoder.decode(as[1], "UTF-8");
                            }
                            catch(UnsupportedEncodingException unsupportedencodingexception1)
                            {
                                throw new IllegalArgumentException(unsupportedencodingexception1);
                            }
                        list2.add(new QueryParam(s2, s3));
                    }
                }
            }
            Iterator iterator;
            String s4;
            String s5;
            if(list != null) {
                // Repeated parameter names collapse, so the last value wins in the sorted map
                // passed to the signer.
                for(iterator = list.iterator(); iterator.hasNext(); treemap.put(s4, s5)) {
                    QueryParam namevaluepair;
                    s4 = (String)(namevaluepair = (QueryParam)iterator.next()).name;
                    s5 = (String)namevaluepair.value;
                }
            }
            oauthSigner.signRequest(s, treemap);
            String s7 = s + "?" + oauthSigner.buildQueryString();
            RalnevanWebViewClient loginClient;
            if((loginClient = this.loginDialog.prepareLoginView(loginrequest)) != null)
                loginClient.loadUrl(s7, null);
        }
    }

    public static void loadCookiesIntoStore(String s, CookieStore cookiestore) {
        String cookies = CookieManager.getInstance().getCookie("https://" + s);
        if(cookies == null)
            return;
        String as[];
        int i = (as = cookies.split(";")).length;
        for(int j = 0; j < i; j++)
        {
            String s1 = as[j];
            String as1[] = s1.trim().split("=");
            if(as1.length > 1)
            {
                HttpCookie httpcookie = new HttpCookie(as1[0], as1[1]);
                httpcookie.setDomain(s);
                httpcookie.setPath("/");
                cookiestore.add(null, httpcookie);
            }
        }

    }

    @Override
    public final void setCredentials(String s, String s1) {
        inLoginFlow = true;
        try {
            String baseUrl = ((ServerSettings) ServerConfig.getInstance()).baseUrl;

            String url = baseUrl + "/_sdk_debug_auth";
            OAuthRequest oauthSigner = new OAuthRequest();
            TreeMap treemap = new TreeMap();
            treemap.put("debug_login_id", s);
            treemap.put("debug_login_pw", s1);
            treemap.put("oauth_callback", "ngcore:///oauth_callback");
            ServerParams serverParams = SdkConfigHolder.instance.settings;

            oauthSigner.setCredentials(serverParams);
            // Both the id and the password are part of the signed parameter set, so they appear in
            // the query string built next.
            oauthSigner.signRequest(url, treemap);
            url = url + "?" + oauthSigner.buildQueryString();
            HttpRequestBuilder httprequestbuilder = new HttpRequestBuilder();

            String domain = ((ServerSettings) ServerConfig.getInstance()).hostName;
            httprequestbuilder.setBaseUrl(url);
            CookieStore cookiestore = (new java.net.CookieManager()).getCookieStore();
            loadCookiesIntoStore(domain, cookiestore);
            HttpRequestBuilder.setCookieStore(cookiestore);
            String UA = this.loginDialog.getWebView(1).getSettings().getUserAgentString();
            httprequestbuilder.userAgent = UA;
            httprequestbuilder.execute(new HttpRequest(), new LoginResponseHandler(this, domain));
        } catch (SDKException sdkexception) {
            Log.e(TAG, "Ralnevan system is not ready.", sdkexception);
        }
    }

    /** Where a session check starts from: the app's launch, a resume, or a login. */
    public enum State {
        /**
         * Only ON_RESUME changes the request, by setting on_resume to "1". login uses ON_LAUNCH,
         * while refresh and already_login use ON_LOGIN.
         */
        ON_LAUNCH, ON_RESUME, ON_LOGIN
    }
}
