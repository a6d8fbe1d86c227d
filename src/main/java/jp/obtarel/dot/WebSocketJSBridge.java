package jp.obtarel.dot;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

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
    private final Map<String, WebSocket> sockets = new HashMap<String, WebSocket>();

    public void parse(JSONObject args) {
        final String id = args.optString("id");
        String command = args.optString("command");
        if (command.equals("open")) {
            final int callbackId = args.optInt("callback");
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
                    sockets.remove(id);
                    answer(callbackId, id, "closed", reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    sockets.remove(id);
                    answer(callbackId, id, "error", String.valueOf(t));
                }
            }));
        } else if (command.equals("send") && sockets.containsKey(id)) {
            sockets.get(id).send(args.optString("message"));
        } else if (command.equals("close") && sockets.containsKey(id)) {
            sockets.get(id).close(1000, "closed by page");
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
            return;
        }
        PlatformProxyUtil.callCallbackWebView(String.format(Locale.US, "%s", json), callbackId);
    }
}
