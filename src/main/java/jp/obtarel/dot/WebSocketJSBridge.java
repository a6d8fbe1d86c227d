/*
 * Keeps the WebSocket connections the page opens, keyed by the page's id, and reports their events
 * back. parse reads the command and dispatches on it. Each socket's listener captures its id and
 * callback id, removes the socket from the map when it closes or fails, and answers the page
 * through answer. The map is concurrent because OkHttp calls the listeners on its own threads,
 * while parse may run on another.
 */
package jp.obtarel.dot;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

/**
 * WebSockets for the page: websocket{"command":"open","id":..,"url":..,"callback":..} opens one,
 * "send" (with "message") and "close" act on it by id. Its events reach the page's callback as
 * {"id":..,"event":"open"|"message"|"closed"|"error", "data":..}.
 */
public class WebSocketJSBridge {
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<String, WebSocket>();

    public void parse(JSONObject args) {
        // optString yields "" for a missing id, so all sockets opened without an id share the
        // empty id.
        final String id = args.optString("id");
        String command = args.optString("command");
        WebSocket socket = sockets.get(id);
        if (command.equals("open")) {
            final int callbackId = args.optInt("callback");
            // A socket opened again under its id replaces the old one, which is closed.
            if (socket != null) {
                socket.close(1000, "closed by page");
            }
            sockets.put(id, client.newWebSocket(new Request.Builder().url(args.optString("url")).build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    answer(callbackId, id, "open", null);
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    answer(callbackId, id, "message", text);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    // The two-argument remove drops the entry only while it still maps to this
                    // socket, so a replaced socket that closes late cannot remove its successor.
                    sockets.remove(id, webSocket);
                    answer(callbackId, id, "closed", reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sockets.remove(id, webSocket);
                    answer(callbackId, id, "error", String.valueOf(t));
                }
            }));
        } else if (command.equals("send") && socket != null) {
            socket.send(args.optString("message"));
        } else if (command.equals("close") && socket != null) {
            // The socket leaves the map when onClosed fires, not here.
            socket.close(1000, "closed by page");
        }
    }

    private void answer(int callbackId, String id, String event, String data) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("event", event);
            if (data != null) {
                json.put("data", data);
            }
        } catch (org.json.JSONException e) {
            // A failed put drops the event without answering the page.
            return;
        }
        // The page receives the JSON text under the callback id it gave at open.
        PlatformProxyUtil.callCallbackWebView(String.format(Locale.US, "%s", json), callbackId);
    }
}
