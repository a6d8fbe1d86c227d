/*
 * Stand-in for the platform bank's JSON-RPC methods: bankbalance.get, bankinventory.get and
 * bankdebit.create/update/get. It keeps each user's coin balance, the game's items and the debit
 * transactions; a transaction goes new -> authorized -> open -> closed (the balance is lowered on
 * close) or to canceled, and any other step is refused with error 400. The balance is raised by
 * the coins of the Play orders BillingServer grants.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BankApi {

    /** Coin balance by user id; items by id; transactions by id. */
    public static final Map<String, Integer> balances = new LinkedHashMap<>();
    public static final Map<String, JSONObject> items = new LinkedHashMap<>();
    public static final Map<String, JSONObject> transactions = new LinkedHashMap<>();
    /** Allowed next states. */
    private static final Map<String, List<String>> NEXT = Map.of(
            "new", List.of("authorized", "canceled"),
            "authorized", List.of("open", "canceled"),
            "open", List.of("closed", "canceled"));

    private BankApi() {
    }

    public static synchronized void addItem(String id, String name, int price) throws JSONException {
        items.put(id, new JSONObject().put("id", id).put("name", name).put("price", price)
                .put("description", name + " x1").put("imageUrl", "https://localhost/item/" + id + ".png"));
    }

    /** Adds coins to the user's balance. */
    public static synchronized void credit(String userId, int coins) {
        balances.put(userId, balances.getOrDefault(userId, 0) + coins);
    }

    public static void install() {
        for (String method : new String[]{"bankbalance.get", "bankinventory.get", "bankdebit.create", "bankdebit.update", "bankdebit.get"}) {
            PlatformServer.rpc(method, (params, userId) -> {
                try {
                    return call(method, params, userId);
                } catch (IllegalArgumentException | JSONException e) {
                    throw new PlatformServer.RpcError(400, e.getMessage());
                }
            });
        }
    }

    public static synchronized JSONObject call(String method, JSONObject p, String me) throws JSONException {
        if (me == null) {
            throw new IllegalArgumentException("no user");
        }
        switch (method) {
            case "bankbalance.get":
                return new JSONObject().put("state", "enabled").put("limitation", 0).put("balance", balances.getOrDefault(me, 0));
            case "bankinventory.get": {
                JSONObject item = items.get(p.getString("itemId"));
                if (item == null) {
                    throw new IllegalArgumentException("no item " + p.getString("itemId"));
                }
                JSONArray fields = p.optJSONArray("fields");
                JSONObject out = new JSONObject().put("id", item.getString("id"));
                for (int i = 0; fields != null && i < fields.length(); i++) {
                    out.put(fields.getString(i), item.get(fields.getString(i)));
                }
                return fields == null ? item : out;
            }
            case "bankdebit.create": {
                JSONObject t = p.getJSONObject("transaction");
                JSONArray lines = t.getJSONArray("items");
                JSONArray full = new JSONArray();
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject item = items.get(lines.getJSONObject(i).getJSONObject("item").getString("id"));
                    if (item == null) {
                        throw new IllegalArgumentException("no such item");
                    }
                    full.put(new JSONObject().put("item", item).put("quantity", lines.getJSONObject(i).getInt("quantity")));
                }
                String state = t.optString("state", "new");
                if (!"new".equals(state) && !"authorized".equals(state)) {
                    throw new IllegalArgumentException("a transaction starts new or authorized");
                }
                String id = "tx" + (transactions.size() + 1);
                String now = Long.toString(System.currentTimeMillis());
                JSONObject tx = new JSONObject().put("id", id).put("userId", me).put("comment", t.optString("comment"))
                        .put("state", state).put("items", full).put("published", now).put("updated", now);
                if ("authorized".equals(state)) {
                    checkBalance(tx);
                }
                transactions.put(id, tx);
                // the reply is the new transaction's id alone
                return new JSONObject().put("result", id);
            }
            case "bankdebit.get":
                return mine(p.getString("transactionId"), me);
            case "bankdebit.update": {
                JSONObject tx = mine(p.getString("transactionId"), me);
                String to = p.getJSONObject("transaction").getString("state");
                if (!NEXT.getOrDefault(tx.getString("state"), List.of()).contains(to)) {
                    throw new IllegalArgumentException("cannot go from " + tx.getString("state") + " to " + to);
                }
                if ("authorized".equals(to)) {
                    checkBalance(tx);
                }
                if ("closed".equals(to)) {
                    checkBalance(tx);
                    balances.put(me, balances.getOrDefault(me, 0) - total(tx));
                }
                tx.put("state", to).put("updated", Long.toString(System.currentTimeMillis()));
                return tx;
            }
            default:
                return null;
        }
    }

    private static JSONObject mine(String id, String me) throws JSONException {
        JSONObject tx = transactions.get(id);
        if (tx == null || !tx.getString("userId").equals(me)) {
            throw new IllegalArgumentException("no transaction " + id);
        }
        return tx;
    }

    private static int total(JSONObject tx) throws JSONException {
        int sum = 0;
        JSONArray lines = tx.getJSONArray("items");
        for (int i = 0; i < lines.length(); i++) {
            sum += lines.getJSONObject(i).getJSONObject("item").getInt("price") * lines.getJSONObject(i).getInt("quantity");
        }
        return sum;
    }

    private static void checkBalance(JSONObject tx) throws JSONException {
        if (balances.getOrDefault(tx.getString("userId"), 0) < total(tx)) {
            throw new IllegalArgumentException("balance too low");
        }
    }
}
