/*
 * Drives the JP login controller end to end under Robolectric, through Ralnevan's public calls and
 * pages served by a local StandInServer. setUp registers an app, user alice with id 1001 and a
 * people.get handler, and attaches a platform listener that records every callback into events.
 * browse fetches a page over HTTP, sharing cookies with the CookieManager, and navigate hands the
 * page's answer to the SDK's web view client, the way a real web view would. Every test but the
 * confirm-dialog one calls logIn first, because the token, refresh timer and dialog web views it
 * leaves behind are what the later steps act on. tearDown stops the server and resets the platform
 * so no SDK state reaches the next test.
 */
package com.ralnevan.android.jp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.activity.SdkConfigHolder;
import app.dialog.ConfirmDialogController;
import app.dialog.DelayedPostTask;
import app.dialog.WebDialogController;
import app.rpc.CallbackResponseHandler;
import app.support.ApiProvider;

import com.ralnevan.android.Error;
import com.ralnevan.android.LoginController;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.RalnevanTest;
import com.ralnevan.android.social.SdkHost;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;
import standin.StandInServer;

import webview.RalnevanWebViewClient;

/** Login, token refresh, logout and the SDK's dialogs, through Ralnevan's public API and the stand-in's pages. */
@RunWith(RobolectricTestRunner.class)
public class JPLoginControllerTest {
    /**
     * Callback log in arrival order; tests compare the whole list, so an extra or repeated
     * callback fails the assertion as surely as a missing one.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;
    private JPLoginController login;

    @Before
    public void setUp() throws Exception {
        // Clears any earlier SDK and cancels its splash timer before a new one is built, so a
        // timer left from a previous test cannot post into this one.
        SdkHost.resetPlatform();
        // Binds a fixed port, so tearDown must stop this server or the next setUp cannot bind it.
        server = StandInServer.start(StandInServer.PORT);
        PlatformServer.install(server);
        // The server checks the app's signature against this key and secret;
        // loginWithABadAppSignatureIsAnError registers the key again with a different secret to
        // make that check fail.
        PlatformServer.app("game-key", "game-secret");
        PlatformServer.user("alice", "pw", "1001");
        // The handler answers with the id of the user the call was made for, so callPeopleGet
        // returning 1001 shows the stored token maps to alice.
        PlatformServer.rpc("people.get", (params, userId) -> new JSONObject().put("id", userId));
        // setup() runs the activity's lifecycle before the listener is attached and the controller
        // is fetched.
        RalnevanTest.HostActivity game = Robolectric.buildActivity(RalnevanTest.HostActivity.class).setup().get();
        Ralnevan.addPlatformListener(game, new Ralnevan.PlatformListener() {
            public void onLoginComplete(String userId) { events.add("complete " + userId); }
            public void onLoginCancel() { events.add("cancel"); }
            public void onLoginError(Error error) { events.add("error " + error.getCode()); }
            public void onLoginRequired() { events.add("required"); }
            public void onSplashComplete() { }
        });
        // The cast only succeeds when the SDK built the JP controller; any other controller throws
        // ClassCastException here.
        login = (JPLoginController) LoginController.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkHost.resetPlatform();
    }

    /** What a web view does with a page: sends its cookies, keeps the ones set, follows the answer. */
    public static String browse(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 comes back to the caller as its Location, ready to
        // be handed to navigate.
        c.setInstanceFollowRedirects(false);
        // Sending the CookieManager's cookies means a session cookie set by an earlier page goes
        // with this request.
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) c.setRequestProperty("Cookie", cookies);
        // A non-null form is written as the request body and the request becomes a POST; with null
        // it stays a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Every Set-Cookie value is stored under the server's root, so later browse calls and the
        // SDK's web views share one session.
        for (String set : c.getHeaderFields().getOrDefault("Set-Cookie", List.of())) {
            CookieManager.getInstance().setCookie("https://localhost:18443/", set);
        }
        // Only 302 counts as a redirect; any other status falls through to the body, and
        // getInputStream throws for 4xx and 5xx answers.
        if (c.getResponseCode() == 302) return c.getHeaderField("Location");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        c.getInputStream().transferTo(body);
        return body.toString(StandardCharsets.UTF_8);
    }

    /** The web view is led to the address the page sends it on to. */
    public static void navigate(RalnevanWebViewClient client, String url) {
        // Calls the client's URL hook directly as a main-frame redirect without a user gesture,
        // the way a 302 target reaches a web view; the client's own webView is passed as the view.
        client.shouldOverrideUrlLoading(client.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        });
        // Runs whatever the client posted to the main looper, such as listener callbacks, before
        // the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String loadedUrl(WebView view) {
        // Idling first lets a loadUrl still waiting on the main looper run, so the last loaded URL
        // is the current one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** The login dialog's page, the user's form and the page's answer handed to the dialog's web view. */
    private void logIn() throws Exception {
        Ralnevan.showLoginDialog();
        assertTrue(login.loginDialog.isShowing());
        // Fetches, as a GET with the current cookies, the page that the login dialog's first web
        // view was pointed at.
        String page = browse(loadedUrl(login.loginDialog.getWebView(0)), null);
        // The submit below needs the ticket from this page, so it is taken from the form's hidden
        // field; the assertion fails the test if the page has none.
        Matcher ticket = Pattern.compile("name='ticket' value='([^']+)'").matcher(page);
        assertTrue(ticket.find());
        // Posts the ticket with alice's credentials; what comes back, the redirect target, is
        // handed to the dialog's client to finish the login.
        String next = browse("https://localhost:18443/_lg_submit", "ticket=" + ticket.group(1) + "&login_id=alice&password=pw");
        navigate(login.loginDialog.webViews[0].webViewClient, next);
    }

    private String callPeopleGet() throws Exception {
        // A one-element array lets the anonymous handler write the result; null means no answer
        // yet, which is what the wait polls on.
        String[] answer = new String[1];
        ApiProvider.createClient().callMethod("people.get", new JSONObject(), new CallbackResponseHandler() {
            public void onResult(JSONObject result) { answer[0] = result.optString("id"); }
            // An error is turned into the text "error <code>", so a failed call still ends the
            // wait and shows up in the caller's comparison.
            public void onError(Error error, JSONObject response) { answer[0] = "error " + error.getCode(); }
        });
        // The wait's result is not checked, so a call that never answers surfaces as null in the
        // caller's assertion.
        RalnevanTest.await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void loginStoresTheTokenAndTellsTheListener() throws Exception {
        logIn();

        String token = SdkConfigHolder.instance.settings.accessToken;
        // Entry 1 of the server's token record is the user id and entry 0 the token secret, so
        // these two lines tie the stored token and secret to user 1001.
        assertEquals("1001", PlatformServer.tokens.get(token)[1]);
        assertEquals(PlatformServer.tokens.get(token)[0], SdkConfigHolder.instance.settings.tokenSecret);
        // Login completion schedules a refresh timer; theRefreshTimerRenewsTheToken fires its task
        // by hand.
        assertNotNull(login.refreshTimer);
        assertEquals("コイン", login.vcName);
        assertEquals(List.of("complete 1001"), events);
        assertEquals("1001", callPeopleGet());
    }

    @Test
    public void loginWithABadAppSignatureIsAnError() throws Exception {
        // With the secret changed the signature no longer matches: the listener gets error 500 and
        // the stored token stays the empty string.
        PlatformServer.app("game-key", "another-secret");
        logIn();

        assertEquals(List.of("error 500"), events);
        assertEquals("", SdkConfigHolder.instance.settings.accessToken);
    }

    @Test
    public void theRefreshTimerRenewsTheToken() throws Exception {
        logIn();
        String old = SdkConfigHolder.instance.settings.accessToken;

        // Runs the refresh task at once instead of waiting for the timer; it loads a renewal page
        // in the dialog's second web view, which is then fetched and answered like the login.
        new DelayedPostTask(login).run();
        String next = browse(loadedUrl(login.loginDialog.getWebView(1)), null);
        navigate(login.loginDialog.webViews[1].webViewClient, next);

        String renewed = SdkConfigHolder.instance.settings.accessToken;
        // The new token must be non-empty and differ from the old one; callPeopleGet then shows
        // the server accepts it for 1001.
        assertFalse(renewed.isEmpty() || renewed.equals(old));
        assertEquals("1001", callPeopleGet());
    }

    @Test
    public void logoutDialogEndsTheSession() throws Exception {
        logIn();
        // Landscape is set before the dialog is built, so the size check below runs against
        // landscape metrics.
        RuntimeEnvironment.setQualifiers("+land");
        List<String> result = new ArrayList<>();
        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { result.add("success"); }
            public void onCancel() { result.add("cancel"); }
        });
        // The logout dialog belongs to the WebDialogController singleton, not to the login
        // controller.
        app.dialog.WebDialog dialog = WebDialogController.getInstance().dialog;
        // a landscape phone gets the phone-sized box, which fits the screen
        assertTrue(dialog.contentLayout.getLayoutParams().width < dialog.getContext().getResources().getDisplayMetrics().widthPixels);
        // One round trip ends the session: the logout page's answer reaches the dialog's client,
        // which calls onSuccess and closes the dialog.
        navigate(dialog.webViewClient, browse(loadedUrl(dialog.webView), null));

        assertEquals(List.of("success"), result);
        assertFalse(dialog.isShowing());
        assertEquals("", SdkConfigHolder.instance.settings.accessToken);
        // Both server maps must be empty, so the logout reached the server and did not only clear
        // local settings.
        assertTrue(PlatformServer.tokens.isEmpty());
        assertTrue(PlatformServer.sessions.isEmpty());
    }

    @Test
    public void forceLogoutEndsTheSession() throws Exception {
        logIn();
        List<String> result = new ArrayList<>();
        Ralnevan.forceLogout(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { result.add("success"); }
            public void onCancel() { result.add("cancel"); }
        });
        // Forced logout runs in the login dialog's second web view, the same one the refresh uses.
        navigate(login.loginDialog.webViews[1].webViewClient, browse(loadedUrl(login.loginDialog.getWebView(1)), null));

        assertEquals(List.of("success"), result);
        assertNull(SdkConfigHolder.instance.userId);
        assertTrue(PlatformServer.sessions.isEmpty());
        // Joining the log and stripping the prefix checks order and count together: one completion
        // for 1001, then one login-required notice.
        assertEquals("1001 required", String.join(" ", events).replace("complete ", ""));
    }

    @Test
    public void upgradeDialogClosesIntoTheCallback() throws Exception {
        logIn();
        List<String> result = new ArrayList<>();
        // After the page's answer the dismiss callback runs once, and the server records grade "2"
        // for user 1001.
        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.GRADE2, () -> result.add("dismiss"));
        // The upgrade screen is the newest dialog shown, and its own web view and client carry the
        // round trip.
        com.ralnevan.android.ui.PartialViewDialog dialog = (com.ralnevan.android.ui.PartialViewDialog) ShadowDialog.getLatestDialog();
        navigate(dialog.webClient, browse(loadedUrl(dialog.webView), null));

        assertEquals(List.of("dismiss"), result);
        assertEquals("2", PlatformServer.grades.get("1001"));
    }

    @Test
    public void confirmDialogButtonReachesTheCallback() throws Exception {
        List<String> result = new ArrayList<>();
        ConfirmDialogController.getInstance().show("title", "message", "OK", () -> result.add("ok"));
        // The confirm dialog appears only after the main looper runs, and the second idle below
        // lets the click reach the callback.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("ok"), result);
    }
}
