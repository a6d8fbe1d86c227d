/*
 * Stand-in for the platform's web pages that the SDK's screens load: the dashboard, the partial
 * views (friend request sender, share message, player inviter) and the documents behind
 * /_sdk_page_redirect and /kiyaku (PlatformServer serves /_logout and the upgrade page). Each page
 * is plain HTML whose one link is the ngcore:/// command the real page sends back, computed from
 * the request; shares, sent friend requests and invitations are kept below.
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

    private PlatformPages() {
    }

    public static void register(StandInServer server) {
        server.route("/_dashboard", e -> page(e, "Dashboard", "ngcore:///dismiss_window"));
        server.route("/_pf_friend_request_sender", PlatformPages::friendRequest);
        server.route("/_pf_share_message", PlatformPages::share);
        server.route("/_player_inviter", PlatformPages::invite);
        server.route("/_sdk_page_redirect", PlatformPages::redirect);
        server.route("/thisgame/", e -> page(e, "Document " + e.getRequestURI().getPath(), "ngcore:///dismiss_window"));
        server.route("/kiyaku/", e -> page(e, "Terms " + e.getRequestURI().getPath(), "ngcore:///dismiss_window"));
    }

    static Map<String, String> query(HttpExchange e) {
        return StandInServer.params(e.getRequestURI().getRawQuery());
    }

    static void page(HttpExchange e, String title, String command) throws IOException {
        StandInServer.reply(e, 200, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><a id=\"done\" href=\"" + command + "\">OK</a></body></html>");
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
