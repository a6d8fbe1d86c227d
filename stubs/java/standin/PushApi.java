/*
 * Stand-in for the platform's push-token JSON-RPC method remotenotification.updateToken: it keeps
 * each user's device tokens (the push settings, remotenotification.getConfig/updateConfig, are
 * SocialApi's). Registered into PlatformServer's JSON-RPC methods.
 */
package standin;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PushApi {

    /** Device tokens by user id, then by device identifier. */
    public static final Map<String, Map<String, JSONObject>> tokens = new LinkedHashMap<>();

    private PushApi() {
    }

    public static void register() {
        PlatformServer.rpc("remotenotification.updateToken", PushApi::updateToken);
    }

    /** Stores the requestor's token for its device; answers the token kept. */
    static synchronized Object updateToken(JSONObject p, String me) throws Exception {
        if (me == null || !"@me".equals(p.optString("userId", "@me"))) {
            throw new PlatformServer.RpcError(-32602, "a token is updated for the logged-in requestor only");
        }
        JSONObject token = p.getJSONObject("token");
        if (token.optString("value").isEmpty() || !"FCM".equals(token.optString("type")) || token.optString("deviceIdentifier").isEmpty()) {
            throw new PlatformServer.RpcError(-32602, "token needs a value, type FCM and a deviceIdentifier");
        }
        tokens.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(token.getString("deviceIdentifier"), token);
        return new JSONObject().put("token", token);
    }
}
