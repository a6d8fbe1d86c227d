/*
 * Stand-in for the ad SDK's servers (hosts named in the SDK's code, resolved to the loopback for
 * runs and tests through stubs/hosts): the rewarded and video interstitial ad requests
 * (/sdk/a/rv/, /sdk/a/vi/) answered with a creative config naming the network adapters set up for
 * the slot, the start beacons (/sdk/imp), the log events (/sdk/l/...), and for banners the tag
 * script (/p.js) with the banner request it makes (/sdk/a/h/) and the bid-lift banner request
 * (/sdk/a/b/).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {

    /** Network adapters of each slot ("group/unit"), in waterfall order, and the slot's price. */
    public static final Map<String, List<String>> slots = new LinkedHashMap<>();
    public static final Map<String, String> prices = new LinkedHashMap<>();
    /** Log events received, and how many more log posts to refuse with 503. */
    public static final List<JSONObject> events = new ArrayList<>();
    public static int unavailable;
    /** Beacons received ("group/unit/adapter"). */
    public static final List<String> beacons = new ArrayList<>();

    /** The creative data each network's adapter reads, by adapter, as keys; values come from the slot. */
    private static final Map<String, List<String>> KEYS = new LinkedHashMap<>();

    static {
        KEYS.put("LorlevikRewardedVideoMaio", Arrays.asList("media_id", "zone_id"));
        KEYS.put("LorlevikRewardedVideoAppLovin", Arrays.asList("sdk_key", "zone"));
        KEYS.put("LorlevikRewardedVideoFive", Arrays.asList("app_id", "slot_id"));
        KEYS.put("LorlevikRewardedVideoUnityAds", Arrays.asList("game_id", "placement_id"));
        KEYS.put("LorlevikRewardedVideoPangle", Arrays.asList("app_id", "ad_placement_id", "use_texture_view"));
        KEYS.put("LorlevikRewardedVideoAMoAd", Arrays.asList("sid"));
    }

    private AdServer() {
    }

    public static void register(StandInServer server) {
        server.route("/sdk/a/rv/", AdServer::adRequest);
        server.route("/sdk/a/vi/", AdServer::adRequest);
        server.route("/sdk/imp", AdServer::beacon);
        server.route("/sdk/l/", AdServer::log);
        server.route("/p.js", exchange -> StandInServer.reply(exchange, 200, "text/javascript", TAG_SCRIPT));
        server.route("/sdk/a/h/", AdServer::banner);
        server.route("/sdk/a/b/", AdServer::bidLiftBanner);
    }

    /** Banner slots ("group/unit") and the price they bid. */
    public static final Map<String, Integer> banners = new LinkedHashMap<>();

    private static String bannerHtml(String g, String u) {
        return "<a href=\"https://advertiser.example/?G=" + g + "&u=" + u + "\" onclick=\"mraid.open(this.href);return false;\">"
                + "<div style=\"background:#2a6;color:#fff;height:100%\">Ad " + g + "/" + u + "</div></a>";
    }

    /** The tag script's banner request: the slot's creative HTML, 204 for a slot with none. */
    private static void banner(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.params(exchange.getRequestURI().getRawQuery());
        if (q.get("G") == null || q.get("u") == null || q.get("bundle") == null) {
            StandInServer.reply(exchange, 400, "text/plain", "G, u and the delivery parameters are required");
        } else if (!banners.containsKey(q.get("G") + "/" + q.get("u"))) {
            StandInServer.reply(exchange, 204, "text/html", "");
        } else {
            StandInServer.reply(exchange, 200, "text/html", bannerHtml(q.get("G"), q.get("u")));
        }
    }

    /** The bid-lift banner request: the slot's line item with its price, or adStatus 204. */
    private static void bidLiftBanner(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String g = q.get("G");
        String u = q.get("u");
        try {
            JSONObject answer = new JSONObject();
            if (!banners.containsKey(g + "/" + u)) {
                answer.put("adStatus", 204);
            } else {
                answer.put("adStatus", 200).put("ads", new JSONArray().put(new JSONObject().put("unit_id", u)
                        .put("price", banners.get(g + "/" + u)).put("w", q.get("w")).put("h", q.get("h"))
                        .put("html", bannerHtml(g, u))));
            }
            StandInServer.reply(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The tag script the banner HTML loads: it runs the page's commands, fetches or displays the creative and tells the SDK. */
    static final String TAG_SCRIPT = """
            (function () {
              var queued = (window.lorlevikAdScript && window.lorlevikAdScript.cmd) || [], config = {}, responses = {};
              function done(code) { location.href = code ? 'lorlevik://failed?code=' + code : 'lorlevik://succeeded'; }
              function show(selector, html) { document.querySelector(selector).innerHTML = html; done(); }
              function load(group, unit, selector) {
                var query = 'G=' + encodeURIComponent(group) + '&u=' + encodeURIComponent(unit), p = config.dlvParams || {};
                for (var k in p) query += '&' + k + '=' + encodeURIComponent(p[k]);
                if (config.kv) query += '&kv=' + encodeURIComponent(JSON.stringify(config.kv));
                var x = new XMLHttpRequest();
                x.open('GET', 'https://sh.adserver.example/sdk/a/h/?' + query);
                x.onload = function () {
                  if (x.status === 200) show(selector, x.responseText);
                  else done(x.status === 204 ? 'no_ads' : x.status === 400 ? 'bad_request' : 'server_error');
                };
                x.onerror = function () { done('server_error'); };
                x.send();
              }
              var cmd = {
                lorlevikSDK: {
                  enableFeaturesForSDK: function (size) { config.size = size; },
                  setResponse: function (group, response) { responses[group] = response; }
                },
                setConfig: function (c) { for (var k in c) config[k] = c[k]; },
                setTargetingBulk: function (kv) { config.kv = kv; },
                loadByGroupAndDisplay: function (group, units) { for (var u in units) load(group, u, units[u]); },
                display: function (selector, unit) {
                  for (var g in responses) {
                    var ads = responses[g].ads || [];
                    for (var i = 0; i < ads.length; i++) if (String(ads[i].unit_id) === String(unit)) return show(selector, ads[i].html);
                  }
                  done('no_ads');
                }
              };
              window.lorlevikAdScript = {cmd: {push: function (f) { f(cmd); }}};
              for (var i = 0; i < queued.length; i++) queued[i](cmd);
            })();
            """;

    /** Sets up a slot with its network adapters; a price makes it a bid-lift slot. */
    public static void slot(String groupId, String unitId, String price, String... adapters) {
        slots.put(groupId + "/" + unitId, Arrays.asList(adapters));
        prices.put(groupId + "/" + unitId, price);
    }

    /** 400 without group and unit, 204 (no fill) for a slot with no adapters, else the creatives. */
    private static void adRequest(HttpExchange exchange) throws IOException {
        Map<String, String> q = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String g = q.get("G");
        String u = q.get("u");
        if (g == null || u == null) {
            StandInServer.reply(exchange, 400, "text/plain", "G and u are required");
            return;
        }
        String slot = g + "/" + u;
        List<String> adapters = slots.get(slot);
        if (adapters == null || adapters.isEmpty()) {
            StandInServer.reply(exchange, 204, "application/json", "");
            return;
        }
        try {
            JSONArray creatives = new JSONArray();
            for (int i = 0; i < adapters.size(); i++) {
                String adapter = adapters.get(i);
                JSONObject data = new JSONObject();
                List<String> keys = KEYS.containsKey(adapter) ? KEYS.get(adapter) : new ArrayList<String>();
                for (String key : keys) {
                    data.put(key, key + "-" + g + "-" + u);
                }
                if (prices.get(slot) != null) {
                    data.put("price", prices.get(slot));
                }
                creatives.put(new JSONObject()
                        .put("class_name", adapter)
                        .put("priority", i + 1)
                        .put("load_order", i + 1)
                        .put("type", "ADNW")
                        .put("imp_url", "https://endpoint.example/sdk/imp?s=" + slot + "/" + adapter)
                        .put("pkv", new JSONObject().put("p", slot).put("k", adapter).put("v", String.valueOf(i + 1)))
                        .put("data", data));
            }
            StandInServer.reply(exchange, 200, "application/json", new JSONObject().put("creatives", creatives).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void beacon(HttpExchange exchange) throws IOException {
        synchronized (beacons) {
            beacons.add(StandInServer.params(exchange.getRequestURI().getRawQuery()).get("s"));
        }
        StandInServer.reply(exchange, 200, "text/plain", "");
    }

    /** Takes a JSON array of events; refuses with 503 while unavailable is above zero. */
    private static void log(HttpExchange exchange) throws IOException {
        String body = StandInServer.body(exchange);
        synchronized (events) {
            if (unavailable > 0) {
                unavailable--;
                StandInServer.reply(exchange, 503, "text/plain", "unavailable");
                return;
            }
            try {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++) {
                    events.add(array.getJSONObject(i));
                }
                StandInServer.reply(exchange, 200, "application/json", new JSONObject().put("accepted", array.length()).toString());
            } catch (JSONException e) {
                StandInServer.reply(exchange, 400, "text/plain", "not a JSON array of events");
            }
        }
    }
}
