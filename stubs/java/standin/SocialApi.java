/*
 * Stand-in for the platform's social JSON-RPC methods (people, accesstoken, appdata, leaderboards,
 * scores, blacklist, profanity, textdata, remotenotification, app.fireCustomEvent). Each method
 * takes the request's params and the requestor (the signed xoauth_requestor_id, which "@me" names)
 * and answers from the in-memory state below; install registers them with PlatformServer, where a
 * bad request (IllegalArgumentException) answers as JSON-RPC error 400.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SocialApi {

    /** Users by id (fields as people.get returns them), friends and blacklists by user id. */
    public static final Map<String, JSONObject> users = new LinkedHashMap<>();
    public static final Map<String, Set<String>> friends = new LinkedHashMap<>();
    public static final Map<String, Set<String>> blacklists = new LinkedHashMap<>();
    /** Appdata by user id; leaderboards by id; scores by leaderboard id, then user id. */
    public static final Map<String, Map<String, String>> appdata = new LinkedHashMap<>();
    public static final Map<String, JSONObject> leaderboards = new LinkedHashMap<>();
    public static final Map<String, Map<String, Double>> scores = new LinkedHashMap<>();
    /** Words profanity.check refuses; text entries by group name; push settings; pushes sent. */
    public static final Set<String> profaneWords = new LinkedHashSet<>();
    public static final Map<String, List<JSONObject>> textdata = new LinkedHashMap<>();
    public static final Map<String, Boolean> pushEnabled = new LinkedHashMap<>();
    public static final List<JSONObject> pushesSent = new ArrayList<>();
    /** Request tokens a game server handed out, token to verifier once authorized; custom events. */
    public static final Map<String, String> verifiers = new LinkedHashMap<>();
    public static final List<JSONObject> customEvents = new ArrayList<>();

    /** The methods this class answers. */
    public static final String[] METHODS = {"people.get", "accesstoken.authorizeToken", "appdata.get", "appdata.update",
        "appdata.delete", "leaderboards.get", "scores.get", "scores.update", "scores.delete", "blacklist.get",
        "profanity.check", "textdata.get", "textdata.create", "textdata.update", "textdata.delete",
        "remotenotification.getConfig", "remotenotification.updateConfig", "remotenotification.send", "app.fireCustomEvent"};

    private SocialApi() {
    }

    public static void install() {
        for (String method : METHODS) {
            PlatformServer.rpc(method, (params, userId) -> {
                try {
                    return call(method, params, userId);
                } catch (IllegalArgumentException | JSONException e) {
                    throw new PlatformServer.RpcError(400, e.getMessage());
                }
            });
        }
    }

    /** A user with a nickname; hasApp says whether the user plays this game. */
    public static synchronized JSONObject addUser(String id, String nickname, boolean hasApp) {
        try {
            JSONObject u = new JSONObject().put("id", id).put("displayName", nickname).put("nickname", nickname)
                    .put("hasApp", hasApp).put("grade", 2).put("thumbnailUrl", "https://localhost/img/" + id + ".png");
            users.put(id, u);
            return u;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void befriend(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    /** Answers one method; null when the method is not a social one. */
    public static synchronized JSONObject call(String method, JSONObject p, String me) throws JSONException {
        if (me == null || me.isEmpty()) {
            throw new IllegalArgumentException("no requestor");
        }
        if (!users.containsKey(me)) {
            addUser(me, "user" + me, true);
        }
        switch (method) {
            case "people.get": return people(p, me);
            case "accesstoken.authorizeToken": {
                String token = p.getString("token");
                if (token.isEmpty()) {
                    throw new IllegalArgumentException("token is empty");
                }
                String verifier = UUID.nameUUIDFromBytes((token + ":" + me).getBytes()).toString();
                verifiers.put(token, verifier);
                return new JSONObject().put("verifier", verifier);
            }
            case "appdata.get": {
                Map<String, String> data = appdata.getOrDefault(user(p, me), Map.of());
                JSONArray keys = p.optJSONArray("keys");
                JSONObject entry = new JSONObject();
                for (Map.Entry<String, String> e : data.entrySet()) {
                    if (keys == null || keys.length() == 0 || contains(keys, e.getKey())) {
                        entry.put(e.getKey(), e.getValue());
                    }
                }
                return new JSONObject().put("entry", entry);
            }
            case "appdata.update": {
                Map<String, String> data = appdata.computeIfAbsent(user(p, me), k -> new LinkedHashMap<>());
                JSONObject values = p.getJSONObject("data");
                for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                    String k = it.next();
                    data.put(k, values.getString(k));
                }
                return new JSONObject();
            }
            case "appdata.delete": {
                JSONArray keys = p.getJSONArray("keys");
                Map<String, String> data = appdata.getOrDefault(user(p, me), new LinkedHashMap<>());
                for (int i = 0; i < keys.length(); i++) {
                    data.remove(keys.getString(i));
                }
                return new JSONObject();
            }
            case "leaderboards.get": {
                Object ids = p.opt("leaderboardId");
                if (ids instanceof String) {
                    return board((String) ids);
                }
                JSONArray entry = new JSONArray();
                for (String id : leaderboards.keySet()) {
                    if (ids == null || contains((JSONArray) ids, id)) {
                        entry.put(leaderboards.get(id));
                    }
                }
                return new JSONObject().put("entry", entry).put("totalResults", entry.length()).put("startIndex", 1).put("itemsPerPage", entry.length());
            }
            case "scores.get": return scores(p, me);
            case "scores.update": {
                JSONObject board = board(p.getString("leaderboardId"));
                double value = p.getJSONObject("score").getDouble("value");
                Map<String, Double> byUser = scores.computeIfAbsent(board.getString("id"), k -> new LinkedHashMap<>());
                Double old = byUser.get(me);
                // A lower score replaces the kept one only where the board allows it (higher is
                // better unless reversed).
                boolean better = old == null || (board.optBoolean("reverse") ? value < old : value > old);
                if (better || board.optBoolean("allowLowerScore")) {
                    byUser.put(me, value);
                }
                return score(board, me);
            }
            case "scores.delete": {
                Map<String, Double> byUser = scores.get(p.getString("leaderboardId"));
                if (byUser == null || byUser.remove(me) == null) {
                    throw new IllegalArgumentException("no score");
                }
                return new JSONObject();
            }
            case "blacklist.get": {
                List<String> ids = new ArrayList<>(blacklists.getOrDefault(user(p, me), Set.of()));
                String person = p.optString("personId");
                if (!person.isEmpty()) {
                    ids.retainAll(List.of(person));
                }
                JSONArray all = new JSONArray();
                for (String id : ids) {
                    all.put(new JSONObject().put("targetId", id));
                }
                return page(all, p);
            }
            case "profanity.check": {
                String text = p.getString("text").toLowerCase();
                boolean profane = false;
                for (String w : profaneWords) {
                    profane |= text.contains(w);
                }
                return new JSONObject().put("profane", profane);
            }
            case "textdata.get": {
                JSONArray writers = p.optJSONArray("writerId");
                JSONArray entry = new JSONArray();
                for (JSONObject e : textdata.getOrDefault(p.getString("groupName"), List.of())) {
                    if (writers == null || contains(writers, e.getString("writerId"))) {
                        entry.put(e);
                    }
                }
                return new JSONObject().put("entry", entry);
            }
            case "textdata.create": {
                JSONObject e = new JSONObject(p.getJSONObject("entry").toString());
                List<JSONObject> group = textdata.computeIfAbsent(p.getString("groupName"), k -> new ArrayList<>());
                e.put("id", p.getString("groupName") + "-" + (group.size() + 1)).put("writerId", me).put("ownerId", me)
                        .put("published", Long.toString(System.currentTimeMillis())).put("updated", Long.toString(System.currentTimeMillis()));
                group.add(e);
                return e;
            }
            case "textdata.update":
            case "textdata.delete": {
                List<JSONObject> group = textdata.getOrDefault(p.getString("groupName"), new ArrayList<>());
                for (JSONObject e : group) {
                    if (e.getString("id").equals(p.getString("entryId"))) {
                        if (!e.getString("writerId").equals(me)) {
                            throw new IllegalArgumentException("not the writer");
                        }
                        if (method.endsWith("delete")) {
                            group.remove(e);
                        } else {
                            e.put("data", p.getJSONObject("entry").optString("data")).put("updated", Long.toString(System.currentTimeMillis()));
                        }
                        return new JSONObject();
                    }
                }
                throw new IllegalArgumentException("no entry " + p.getString("entryId"));
            }
            case "remotenotification.getConfig":
                return new JSONObject().put("state", pushEnabled.getOrDefault(me, true));
            case "remotenotification.updateConfig":
                pushEnabled.put(me, p.getJSONObject("config").getBoolean("state"));
                return new JSONObject();
            case "remotenotification.send": {
                String to = p.getString("recipientId");
                if (!users.containsKey(to)) {
                    throw new IllegalArgumentException("no recipient " + to);
                }
                JSONObject sent = new JSONObject().put("senderId", me).put("recipientId", to)
                        .put("published", Long.toString(System.currentTimeMillis()))
                        .put("payload", p.getJSONObject("remoteNotification").getJSONObject("payload"));
                // A recipient who turned pushes off gets nothing, but the send itself succeeds.
                if (pushEnabled.getOrDefault(to, true)) {
                    pushesSent.add(sent);
                }
                return sent;
            }
            case "app.fireCustomEvent": {
                JSONObject event = new JSONObject().put("userId", me).put("duid", p.optString("duid")).put("eventId", p.getString("eventId"));
                customEvents.add(event);
                return new JSONObject().put("eventId", event.getString("eventId"));
            }
            default:
                return null;
        }
    }

    private static String user(JSONObject p, String me) {
        String id = p.optString("userId", "@me");
        return "@me".equals(id) ? me : id;
    }

    private static boolean contains(JSONArray a, String s) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (s.equals(a.getString(i))) {
                return true;
            }
        }
        return false;
    }

    /** The user's object with only the fields asked for (all when none). */
    private static JSONObject fields(JSONObject u, JSONArray fields) throws JSONException {
        if (fields == null || fields.length() == 0) {
            return u;
        }
        JSONObject out = new JSONObject();
        for (int i = 0; i < fields.length(); i++) {
            String f = fields.getString(i);
            if (u.has(f)) {
                out.put(f, u.get(f));
            }
        }
        return out;
    }

    /** One page of all, by startIndex (1-based) and count, with the OpenSocial paging keys. */
    private static JSONObject page(JSONArray all, JSONObject p) throws JSONException {
        int start = Math.max(1, p.optInt("startIndex", 1));
        int count = p.optInt("count", all.length());
        JSONArray entry = new JSONArray();
        for (int i = start - 1; i < all.length() && entry.length() < count; i++) {
            entry.put(all.get(i));
        }
        return new JSONObject().put("entry", entry).put("totalResults", all.length()).put("startIndex", start).put("itemsPerPage", entry.length());
    }

    private static JSONObject people(JSONObject p, String me) throws JSONException {
        JSONArray fields = p.optJSONArray("fields");
        Object id = p.opt("userId");
        if (id instanceof JSONArray) {
            JSONArray entry = new JSONArray();
            for (int i = 0; i < ((JSONArray) id).length(); i++) {
                JSONObject u = users.get(((JSONArray) id).getString(i));
                if (u != null) {
                    entry.put(fields(u, fields));
                }
            }
            return new JSONObject().put("entry", entry).put("totalResults", entry.length());
        }
        String userId = "@me".equals(id) ? me : (String) id;
        JSONObject u = users.get(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        if (!"@friends".equals(p.optString("groupId"))) {
            return fields(u, fields);
        }
        JSONArray all = new JSONArray();
        for (String f : friends.getOrDefault(userId, Set.of())) {
            JSONObject friend = users.get(f);
            if ("hasApp".equals(p.optString("filterBy")) && !friend.optBoolean("hasApp")) {
                continue;
            }
            all.put(fields(friend, fields));
        }
        return page(all, p);
    }

    private static JSONObject board(String id) {
        JSONObject b = leaderboards.get(id);
        if (b == null) {
            throw new IllegalArgumentException("no leaderboard " + id);
        }
        return b;
    }

    /** The user's score on the board with its rank among all scores, or null when there is none. */
    private static JSONObject score(JSONObject board, String userId) throws JSONException {
        List<Map.Entry<String, Double>> ranked = ranked(board);
        for (int i = 0; i < ranked.size(); i++) {
            if (ranked.get(i).getKey().equals(userId)) {
                double v = ranked.get(i).getValue();
                return new JSONObject().put("userId", userId).put("value", v).put("rank", i + 1)
                        .put("displayValue", (long) v + board.optString("scoreFormat"));
            }
        }
        return null;
    }

    private static List<Map.Entry<String, Double>> ranked(JSONObject board) throws JSONException {
        List<Map.Entry<String, Double>> list = new ArrayList<>(scores.getOrDefault(board.getString("id"), Map.of()).entrySet());
        boolean reverse = board.optBoolean("reverse");
        list.sort((a, b) -> reverse ? Double.compare(a.getValue(), b.getValue()) : Double.compare(b.getValue(), a.getValue()));
        return list;
    }

    private static JSONObject scores(JSONObject p, String me) throws JSONException {
        JSONObject board = board(p.getString("leaderboardId"));
        String group = p.optString("groupId");
        if ("@self".equals(group)) {
            JSONObject s = score(board, user(p, me));
            if (s == null) {
                throw new IllegalArgumentException("no score");
            }
            return s;
        }
        Set<String> friendIds = friends.getOrDefault(me, Set.of());
        JSONArray all = new JSONArray();
        for (Map.Entry<String, Double> e : ranked(board)) {
            if ("@all".equals(group) || friendIds.contains(e.getKey()) || e.getKey().equals(me)) {
                all.put(score(board, e.getKey()));
            }
        }
        return page(all, p);
    }
}
