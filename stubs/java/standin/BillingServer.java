/*
 * Stand-in for the platform's coin server, the part that Play purchases reach: receipt upload
 * (/_api_currency_purchase), the billing trace log (/_api_currency_tr), the coin pages that the
 * bank UI opens (/_vc_iab_t, /_coin_t) and the result pages loaded after a purchase (/_vc_iab_done,
 * /_coin_iab_done, /_vc_iab_err, /_coin_iab_err). A receipt is checked against the store's
 * signature and granted once per order: the coins of the product the coin page offers are added to
 * the user's balance in BankApi.
 */
package standin;

import com.android.billingclient.api.Purchase;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BillingServer {

    /** Orders granted, order id to "user_id product_id"; trace log records in arrival order. */
    public static final Map<String, String> granted = new LinkedHashMap<>();
    public static final List<JSONObject> traceLog = new ArrayList<>();
    /** Products the coin page offers, product id -> {unit price in yen, coins}. */
    public static final Map<String, int[]> coinProducts = new LinkedHashMap<>();

    private BillingServer() {
    }

    public static void register(StandInServer server) {
        server.route("/_api_currency_purchase", BillingServer::purchase);
        server.route("/_api_currency_tr", BillingServer::trace);
        server.route("/_vc_iab_t", BillingServer::coinPage);
        server.route("/_coin_t", BillingServer::coinPage);
        server.route("/_vc_iab_done", BillingServer::donePage);
        server.route("/_coin_iab_done", BillingServer::donePage);
        server.route("/_vc_iab_err", BillingServer::errorPage);
        server.route("/_coin_iab_err", BillingServer::errorPage);
    }

    /** status 0 granted now, 200 granted before, 103 bad signature, 100 a request it can't take (or a product not offered). */
    static void purchase(HttpExchange exchange) throws IOException {
        int status;
        try {
            JSONObject body = new JSONObject(StandInServer.body(exchange));
            String signedData = body.getString("signed_data");
            if (!"google_play_billing_library".equals(body.optString("method")) || body.optString("user_id").isEmpty()) {
                status = 100;
            } else if (!Purchase.standInSignature(signedData).equals(body.getString("signature"))) {
                status = 103;
            } else {
                JSONObject purchase = new JSONObject(signedData);
                String orderId = purchase.getString("orderId");
                String productId = purchase.getJSONArray("productIds").getString(0);
                int[] product;
                synchronized (coinProducts) {
                    product = coinProducts.get(productId);
                }
                synchronized (granted) {
                    if (granted.containsKey(orderId)) {
                        status = 200;
                    } else if (product == null) {
                        status = 100;
                    } else {
                        granted.put(orderId, body.getString("user_id") + " " + productId);
                        BankApi.credit(body.getString("user_id"), product[1]);
                        status = 0;
                    }
                }
            }
        } catch (JSONException e) {
            status = 100;
        }
        StandInServer.reply(exchange, 200, "application/json", "{\"status\":" + status + "}");
    }

    static void trace(HttpExchange exchange) throws IOException {
        try {
            JSONObject record = new JSONObject(StandInServer.body(exchange));
            synchronized (traceLog) {
                traceLog.add(record);
            }
            StandInServer.reply(exchange, 200, "application/json", "{\"status\":0}");
        } catch (JSONException e) {
            StandInServer.reply(exchange, 400, "application/json", "{\"status\":100}");
        }
    }

    /** Lists the coin products, each linking to a purchase with a new order id. */
    static void coinPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.params(exchange.getRequestURI().getRawQuery());
        StringBuilder page = new StringBuilder("<html><body><h1>コイン購入</h1><p>app " + query.get("app_id") + "</p>");
        synchronized (coinProducts) {
            for (Map.Entry<String, int[]> product : coinProducts.entrySet()) {
                page.append("<a href=\"ngcore:///iab_purchase?order_id=").append(UUID.randomUUID()).append("&product_id=")
                        .append(product.getKey()).append("&unit_price=").append(product.getValue()[0]).append("\">")
                        .append(product.getValue()[1]).append("枚 ").append(product.getValue()[0]).append("円</a><br>");
            }
        }
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
    }

    static void donePage(HttpExchange exchange) throws IOException {
        int count;
        synchronized (granted) {
            count = granted.size();
        }
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8",
                "<html><body><p>購入が完了しました。</p><p>orders granted: " + count + "</p></body></html>");
    }

    static void errorPage(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.params(exchange.getRequestURI().getRawQuery());
        String text = query.containsKey("ErrProcessedCoin") ? "この注文は処理済みです。" : "購入できませんでした。";
        String code = query.containsKey("iab_error_code") ? " (ErrorCode:" + query.get("iab_error_code") + ")" : "";
        StandInServer.reply(exchange, 200, "text/html; charset=utf-8",
                "<html><body><p>" + text + code + "</p><p>app " + query.get("app_id") + "</p></body></html>");
    }
}
