/*
 * Stand-in for the platform's web pages that the SDK's screens load: the dashboard (a user's
 * profile), the partial views (friend request sender, share message, player inviter) and the
 * documents behind /_sdk_page_redirect and /kiyaku (PlatformServer serves /_logout and the upgrade
 * page). Each page is plain HTML whose one link is the ngcore:/// command the real page sends
 * back, computed from the request; shares, sent friend requests and invitations are kept below.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PlatformPages {

    /** Friend requests and invitations sent (user ids), shares posted ("title|message|img"). */
    public static final List<String> friendRequests = new ArrayList<>();
    public static final List<String> invitations = new ArrayList<>();
    public static final List<String> shares = new ArrayList<>();

    /**
     * The link of the pages the dashboard shows (profile, documents). Its web client has no
     * dismiss_window: session_callback?please_login closes it, reported as not completed, like its
     * back-to-game button.
     */
    static final String CLOSE_DASHBOARD = "ngcore:///session_callback?please_login=1";

    private PlatformPages() {
    }

    public static void register(StandInServer server) {
        server.route("/_dashboard", PlatformPages::dashboard);
        server.route("/_pf_friend_request_sender", PlatformPages::friendRequest);
        server.route("/_pf_share_message", PlatformPages::share);
        server.route("/_player_inviter", PlatformPages::invite);
        server.route("/_sdk_page_redirect", PlatformPages::redirect);
        server.route("/thisgame/", e -> page(e, "Document " + e.getRequestURI().getPath(), CLOSE_DASHBOARD));
        server.route("/kiyaku/", e -> page(e, "Terms " + e.getRequestURI().getPath(), CLOSE_DASHBOARD));
    }

    static Map<String, String> query(HttpExchange e) {
        return StandInServer.params(e.getRequestURI().getRawQuery());
    }

    static void page(HttpExchange e, String title, String command) throws IOException {
        page(e, 200, title, "", command);
    }

    static void page(HttpExchange e, int status, String title, String body, String command) throws IOException {
        StandInServer.reply(e, status, "text/html; charset=utf-8", "<html><head><title>" + title + "</title></head><body>" + body
                + "<a id=\"done\" href=\"" + command + "\">OK</a></body></html>");
    }

    /**
     * The profile of the user asked for (user_id; without it, the login session's user) from the
     * social API's people; an unknown user is a 404.
     */
    static void dashboard(HttpExchange e) throws IOException {
        String id = query(e).getOrDefault("user_id", "");
        if (id.isEmpty()) {
            id = PlatformServer.sessionUser(e);
        }
        org.json.JSONObject user = id == null ? null : SocialApi.users.get(id);
        if (user == null) {
            page(e, 404, "Dashboard", "<p>no user " + html(id) + "</p>", CLOSE_DASHBOARD);
            return;
        }
        page(e, 200, "Profile " + id, "<p>" + html(user.optString("nickname")) + "</p><p>grade " + user.optInt("grade") + "</p>", CLOSE_DASHBOARD);
    }

    static String html(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Sends a request to every id asked for that names a known user; reports the ones sent. */
    static void friendRequest(HttpExchange e) throws IOException {
        List<String> sent = new ArrayList<>();
        for (String id : query(e).getOrDefault("user_ids", "").split(",")) {
            if (SocialApi.users.containsKey(id)) {
                sent.add(id);
            }
        }
        friendRequests.addAll(sent);
        page(e, "Friend request", "ngcore:///friend_request_sent#user_ids=" + String.join(",", sent));
    }

    static void share(HttpExchange e) throws IOException {
        Map<String, String> q = query(e);
        if (q.getOrDefault("message", "").isEmpty()) {
            StandInServer.reply(e, 400, "text/plain", "no message");
            return;
        }
        shares.add(q.get("title") + "|" + q.get("message") + "|" + q.get("img_path"));
        page(e, "Share", "ngcore:///dismiss_window");
    }

    /** Invites the known users who do not play the game yet. */
    static void invite(HttpExchange e) throws IOException {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, org.json.JSONObject> u : SocialApi.users.entrySet()) {
            if (!u.getValue().optBoolean("hasApp")) {
                ids.add(u.getKey());
            }
        }
        invitations.addAll(ids);
        page(e, "Invite " + query(e).get("content"), "ngcore:///invitation_sent#inv_list=" + String.join(",", ids));
    }

    /** The app's page: only paths under /thisgame/ are redirected to. */
    static void redirect(HttpExchange e) throws IOException {
        String path = query(e).getOrDefault("path", "");
        if (!path.startsWith("/thisgame/")) {
            StandInServer.reply(e, 404, "text/plain", "no page " + path);
            return;
        }
        e.getResponseHeaders().set("Location", path + "?app_id=" + query(e).get("app_id"));
        StandInServer.reply(e, 302, "text/plain", "");
    }
}
