/*
 * Opens the SDK's web-backed screens, partial view dialogs and the dashboard activity, and checks
 * that each loads the expected page and that the page's ngcore command reaches the right callback.
 * setUp registers page handlers once per server instance, initializes the SDK, logs in as 3001 and
 * seeds two more users. pageCommand fetches a page as a web view would and pulls out its ngcore
 * command, navigate hands that command to the screen's web view client, and runPartialView chains
 * the two for the newest dialog.
 */
package com.ralnevan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.ServerConfig;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.notification.NotificationCenter;
import com.ralnevan.android.social.SdkHost;
import com.ralnevan.android.social.common.Service;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformPages;
import standin.StandInServer;
import standin.SocialApi;

/** The SDK's web screens: the page each loads from the stand-in and the command the page sends back. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The activity that initialize started from; screens opened as activities are read back from
     * its started intents.
     */
    Activity activity;
    /**
     * Callback and observer log, compared in full at the end of a test.
     */
    final List<String> seen = new ArrayList<>();

    /**
     * The server that the page handlers were last registered on.
     */
    static StandInServer pages;

    @AfterClass
    public static void stopServers() {
        SdkHost.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        // startServers returns the running server when there is one, so pages are registered only
        // when a new server was started, for example after another class stopped the old one.
        if (pages != SdkHost.startServers()) {
            pages = SdkHost.startServers();
            PlatformPages.register(pages);
        }
        activity = SdkHost.initialize();
        SdkHost.login("3001");
        SocialApi.addUser("3002", "dan", true);
        SocialApi.addUser("3003", "eve", false);
    }

    /** The ngcore command the page at url links to, fetched as the web view would. */
    static String pageCommand(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are handled by hand: an ngcore Location is the answer itself, and any other is
        // resolved against the current URL and fetched again.
        c.setInstanceFollowRedirects(false);
        String location = c.getHeaderField("Location");
        if (location != null) {
            // Relative locations resolve against url; the recursion ends at the first ngcore
            // target or at a page without a Location.
            return location.startsWith("ngcore:") ? location : pageCommand(new URL(new URL(url), location).toString());
        }
        try (InputStream in = c.getInputStream()) {
            // Without a redirect the command is the first ngcore href in the body; a page with
            // none fails the assertion.
            Matcher m = Pattern.compile("href=\"(ngcore:[^\"]*)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(m.find());
            return m.group(1);
        }
    }

    /** The page navigates to url inside the web view. */
    static void navigate(WebViewClient client, WebView view, String url) {
        // Presents the command as a user-tapped, non-redirect main-frame load, as when a link on
        // the page is clicked.
        client.shouldOverrideUrlLoading(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the partial view on screen: loads its page, follows the page's command, then the close bar if asked. */
    static String runPartialView(boolean close) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is taken as the newest dialog, so each call must directly follow the API call
        // that opened it.
        PartialViewDialog dialog = (PartialViewDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String url = shadowOf(dialog.webView).getLastLoadedUrl();
        navigate(dialog.webClient, dialog.webView, pageCommand(url));
        if (close) {
            // The first child of the close bar is clicked as its close control, and idling lets
            // the dismiss callback run.
            dialog.closeButtonLayout.getChildAt(0).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The loaded URL is returned so tests can check the query the screen sent.
        return url;
    }

    @Test
    public void friendRequestReturnsTheSentIds() throws Exception {
        List<String> sent = new ArrayList<>();
        com.ralnevan.android.social.kr.Service.openFriendRequestSender(new ArrayList<>(List.of("3002, 4040")), ids -> sent.addAll(ids));
        String url = runPartialView(true);
        // %2C is the URL-encoded comma, so the ids reach the page as one comma-separated
        // parameter.
        assertTrue(url, url.endsWith("/_pf_friend_request_sender?user_ids=3002%2C4040"));
        // Only 3002 comes back as sent; 4040 was never added as a user.
        assertEquals(List.of("3002"), sent);
    }

    @Test
    public void shareInviterAndUpgradeDismissToTheirCallbacks() throws Exception {
        com.ralnevan.android.social.jp.Service.shareMessage("gg", "Stage clear", "https://localhost/p.png", () -> seen.add("shared"));
        runPartialView(false);
        // The share is recorded as the second argument, the first, then the image URL, separated
        // by |.
        assertEquals("Stage clear|gg|https://localhost/p.png", PlatformPages.shares.get(PlatformPages.shares.size() - 1));

        Service.openPlayerInviter("join me", null, new Service.OnPlayerInviterComplete() {
            public void onDismiss() { seen.add("inviter closed"); }
            public void onInviteSent(List<String> ids) { seen.add("invited " + ids); }
        });
        // The inviter's page sends its invite before the close bar is clicked, which puts the
        // invite ahead of the closed notice in seen.
        runPartialView(true);

        Ralnevan.openUpgradeDialog(Ralnevan.TargetUserGrade.GRADE2, () -> seen.add("upgraded"));
        String upgrade = runPartialView(false);
        // GRADE2 gives 2 for both grade parameters.
        assertTrue(upgrade, upgrade.endsWith("grade=2&specified_grade=2"));
        List<String> notPlaying = new ArrayList<>();
        // The expected invite list is built from every seeded user without the app, in the users
        // map's iteration order, which must match the order the page sent.
        SocialApi.users.forEach((id, u) -> {
            if (!u.optBoolean("hasApp")) {
                notPlaying.add(id);
            }
        });
        assertTrue(notPlaying.contains("3003"));
        assertEquals(List.of("shared", "invited " + notPlaying, "inviter closed", "upgraded"), seen);
    }

    @Test
    public void dashboardOpensActsAndClosesWithItsObservers() throws Exception {
        // The observer logs each notification id; the dashboard posts 0 on opening and 1 on
        // closing, around the dismiss callback.
        NotificationCenter.addObserver((id, info) -> seen.add("notified " + id));
        Service.showCommunityUI(() -> seen.add("dismissed"));
        shadowOf(Looper.getMainLooper()).idle();
        // showCommunityUI starts the dashboard by intent, and building the activity from that
        // intent runs it as Android would.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RalnevanDashboardActivity dashboard = Robolectric.buildActivity(RalnevanDashboardActivity.class, intent).setup().get();
        assertTrue(shadowOf(dashboard.webView).getLastLoadedUrl().endsWith("/_dashboard"));
        dashboard.reloadButton.performClick();
        // Reload must reach the web view exactly once.
        assertEquals(1, shadowOf(dashboard.webView).getReloadInvocations());
        dashboard.backButton.performClick();
        Uri[][] picked = {null};
        // The file chooser starts an image picker for a result, and the result delivered to
        // onActivityResult with request code 1 is passed on to the chooser's callback.
        shadowOf(dashboard.webView).getWebChromeClient().onShowFileChooser(dashboard.webView, uris -> picked[0] = uris, null);
        assertEquals("image/*", shadowOf(dashboard).getNextStartedActivityForResult().intent.getType());
        dashboard.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals(Uri.parse("content://media/1"), picked[0][0]);
        // Back to game finishes the dashboard, and after idling the dismiss callback and closing
        // notice have run.
        dashboard.backToGameButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dashboard.isFinishing());
        assertEquals(List.of("notified 0", "dismissed", "notified 1"), seen);
    }

    @Test
    public void documentsOpenTheirPageAndDismissToTheCallback() throws Exception {
        com.ralnevan.android.social.jp.Service.openDocument(com.ralnevan.android.social.jp.Service.DocumentType.CONTACT, () -> seen.add("closed"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Documents go straight to the dashboard with a page-redirect URL built from the
        // document's path and the app id.
        String url = intent.getStringExtra("default_url");
        assertTrue(url, url.endsWith("/_sdk_page_redirect?path=%2Fthisgame%2Finquiry&app_id=" + SdkHost.APP_ID));
        // Following that URL without the web view's session ends in a please_login command.
        assertEquals("ngcore:///session_callback?please_login=1", pageCommand(url));
        RalnevanDashboardActivity dashboard = Robolectric.buildActivity(RalnevanDashboardActivity.class, intent).setup().get();
        // Back press closes the dashboard, which runs the document's close callback.
        dashboard.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("closed"), seen);

        // A full URL on the API host is handed to the dashboard unchanged as its default_url.
        String fullUrl = ServerConfig.getInstance().getApiHost() + "/thisgame/inquiry";
        com.ralnevan.android.social.kr.Service.openDashboardPage(fullUrl, true, null);
        assertEquals(fullUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("default_url"));
    }
}
