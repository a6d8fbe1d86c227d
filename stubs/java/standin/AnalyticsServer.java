/*
 * Stand-in for the platform's analytics pipe (<analyticsKey>/pipes/r.2/bulk_record_stats): takes a
 * batch of CRLF-separated JSON events sent as application/json+batch with X-Ngpipes-Api 1.0, keeps
 * each event, and refuses a batch with another content type, API version or a line that is not a
 * JSON object.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class AnalyticsServer {

    public static final String PATH = "/analytics/pipes/r.2/bulk_record_stats";
    /** Every event taken, in arrival order; the number of batches. */
    public static final List<JSONObject> events = new ArrayList<>();
    public static int batches;

    private AnalyticsServer() {
    }

    public static void register(StandInServer server) {
        server.route(PATH, AnalyticsServer::batch);
    }

    static void batch(HttpExchange exchange) throws IOException {
        String body = StandInServer.body(exchange);
        if (!"application/json+batch".equals(exchange.getRequestHeaders().getFirst("Content-type"))
                || !"1.0".equals(exchange.getRequestHeaders().getFirst("X-Ngpipes-Api"))) {
            StandInServer.reply(exchange, 415, "text/plain", "not a pipes batch");
            return;
        }
        List<JSONObject> batch = new ArrayList<>();
        try {
            for (String line : body.split("\r\n")) {
                if (!line.isEmpty()) {
                    batch.add(new JSONObject(line));
                }
            }
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, "text/plain", "bad event: " + e.getMessage());
            return;
        }
        synchronized (events) {
            events.addAll(batch);
            batches++;
        }
        StandInServer.reply(exchange, 200, "application/json", "{\"recorded\":" + batch.size() + "}");
    }
}
