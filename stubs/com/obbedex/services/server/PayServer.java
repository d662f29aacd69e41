// Stand-in for the pay (matrix order) server of the account/pay SDK, which hex.AbstractMatrixPay
// calls (its real host is a placeholder). POST /sdk/apps/{appId}/users/{userId}/matrix_orders
// creates an order for a signed-in user (X-Login-Token, the user token that AccountServer issued
// to that game user); GET /sdk/apps/{appId}/orders/{orderId} answers its status. Both must carry
// X-Client-Sign, the lowercase hex HMAC-SHA256 under the app key of method + path (+ body for the
// POST). The order's gift cards (AccountServer's, given by a test) take their rebates off its
// price. Billing stays in force: an order waits for payment (status 1) until a test's own markPaid
// call pays it, and times out (status 2) once its lifetime has passed; only gift cards that cover
// a whole order pay it at once. The cards are spent when their order is paid. An in-process JDK
// HttpServer on 127.0.0.1 with a free port; tests point the pay SDK at url() with
// InitParams.setHost. Orders are kept in memory.
package com.obbedex.services.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PayServer implements Closeable {
    /** Order statuses the client reads: waiting for payment, paid, timed out. */
    private static final int WAITING = 1;
    private static final int PAID = 4;
    private static final int TIMED_OUT = 2;

    private final HttpServer server;
    private final String appKey;
    private final AccountServer accounts;
    // matrix order id -> order (user, app_orderid, status, price left to pay, gift cards, created_at)
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** How long an order waits for payment before it times out. */
    public volatile long orderLifetimeMillis = 15 * 60 * 1000L;

    public PayServer(String appKey, AccountServer accounts) throws IOException {
        this.appKey = appKey;
        this.accounts = accounts;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sdk/apps/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject answer;
                try {
                    answer = answer(exchange);
                } catch (Exception e) {
                    answer = AccountServer.error(1001, "参数错误: " + e);
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A test's payment: every order waiting for the game's order appOrderId becomes paid. */
    public synchronized void markPaid(String appOrderId) throws Exception {
        for (JSONObject order : orders.values()) {
            if (appOrderId.equals(order.getString("app_orderid")) && status(order) == WAITING) {
                pay(order);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private synchronized JSONObject answer(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        String signed = method + path + ("POST".equals(method) ? body : "");
        if (!sign(signed).equals(exchange.getRequestHeaders().getFirst("X-Client-Sign"))) {
            return AccountServer.error(1003, "签名错误");
        }
        String[] parts = path.split("/"); // "", sdk, apps, {appId}, users|orders, ...
        if ("POST".equals(method) && parts.length == 7 && "users".equals(parts[4]) && "matrix_orders".equals(parts[6])) {
            String token = exchange.getRequestHeaders().getFirst("X-Login-Token");
            if (!accounts.isUserToken(parts[5], token)) {
                return AccountServer.error(4001, "未登录");
            }
            return createOrder(parts[5], new JSONObject(body));
        }
        if ("GET".equals(method) && parts.length == 6 && "orders".equals(parts[4])) {
            JSONObject order = orders.get(parts[5]);
            if (order == null) {
                return AccountServer.error(1404, "订单不存在");
            }
            JSONObject item = new JSONObject().put("orderid", parts[5])
                    .put("app_orderid", order.getString("app_orderid")).put("status", status(order))
                    .put("create_time", order.getLong("created_at") / 1000)
                    .put("order_price", order.getDouble("order_price"))
                    .put("order_currency", order.getString("order_currency"));
            return ok().put("orders", new JSONArray().put(item));
        }
        return AccountServer.error(1404, "no such operation");
    }

    private JSONObject createOrder(String userId, JSONObject request) throws Exception {
        // the gift cards' rebates (分) come off the price; what is left is the order's to pay
        JSONArray cards = request.optJSONArray("gift_cards");
        int rebate = cards == null ? 0 : accounts.giftCardRebate(userId, cards, false);
        double price = (Math.round(request.getDouble("order_price") * 100) - rebate) / 100.0;
        boolean byCards = "gift_card".equals(request.optString("pay_method"));
        if (rebate < 0 || (byCards && price > 0)) {
            return AccountServer.error(1201, "礼品卡不可用");
        }
        String id = "m" + (orders.size() + 1);
        long now = System.currentTimeMillis();
        JSONObject order = new JSONObject().put("user", userId)
                .put("app_orderid", request.getString("app_orderid"))
                .put("order_price", price).put("gift_cards", cards)
                .put("order_currency", request.getString("order_currency"))
                .put("created_at", now).put("status", WAITING);
        orders.put(id, order);
        if (byCards) {
            pay(order);
        }
        // QR and H5 payments get a page of this server to open; app payments the order for the
        // vendor's app as key=value pairs
        String mode = request.optString("pay_mode");
        String orderInfo = "app".equals(mode)
                ? "out_trade_no=" + id + "&total_amount=" + price
                : url() + "/pay/" + id;
        return ok().put("matrix_orderid", id).put("order_info", orderInfo)
                .put("create_time", now / 1000).put("expired_time", (now + orderLifetimeMillis) / 1000)
                .put("order_price", order.getDouble("order_price"))
                .put("order_currency", order.getString("order_currency"));
    }

    /** The order is paid: its gift cards are spent. */
    private void pay(JSONObject order) throws Exception {
        order.put("status", PAID);
        if (order.has("gift_cards")) {
            accounts.giftCardRebate(order.getString("user"), order.getJSONArray("gift_cards"), true);
        }
    }

    private int status(JSONObject order) throws Exception {
        int status = order.getInt("status");
        if (status == WAITING && System.currentTimeMillis() - order.getLong("created_at") >= orderLifetimeMillis) {
            order.put("status", TIMED_OUT);
            return TIMED_OUT;
        }
        return status;
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1000).put("msg", "ok");
    }
}
