// Stand-in for the account server of the account/pay SDK (com.obbedex.services; its real host is a
// placeholder). hex.ApiClient posts x-www-form-urlencoded forms (with the common fields app_id,
// client_id, channel, sdk_version, device_id and, when signed in, user_token) to paths under one
// base URL; tests point ApiClient.serverUrl at url(), and the pay host and the analytics URL
// (/sa) follow it. An in-process JDK HttpServer on 127.0.0.1 with a free port. Every answer is
// JSON with code (0 = done, else one of ApiCallback's codes) and msg, plus the fields the callers
// read. State is kept in memory.
//
// Adding an operation: one handler per path in `operations`; register it in the constructor with
// on(path, handler) and keep its state in plain fields beside the ones below.
package com.obbedex.services.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

public class AccountServer implements Closeable {
    public static final String PRIVACY = "/api/v1/init/privacy";
    public static final String DEVICE_REGISTER = "/api/v1/device/register";
    public static final String SERVICE_CONFIG = "/api/v1/config/service";
    public static final String UPGRADE = "/api/v1/upgrade";
    public static final String ANALYTICS = "/sa";

    /** Answers one request: the form fields it carried (the body as "body" for JSON posts). */
    public interface Handler {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Handler> operations = new HashMap<>();

    // privacy text: its page, its content and when it last changed (0 = none published)
    private String privacyUrl;
    private String privacyContent;
    private long privacyChangedAt;
    // registered devices: device id -> device key
    private final Map<String, String> devices = new HashMap<>();
    // service config handed to signed-in clients
    private String contacts = "客服 QQ 4001";
    private String feedbackUrl = "http://127.0.0.1/feedback";
    private int eventReportIntervalSeconds = 600;
    private int onlineIntervalSeconds = 300;
    // newest published app build (0 = none), so older builds are told to update
    private int latestVersionCode;
    // analytics events received
    private final List<JSONObject> events = new ArrayList<>();
    // pay, per user (the user_token a signed-in client sends): Mu币 (1 = 1 分), pay password and its
    // wrong tries, coupons {user_coupon_id, title, par_value, min_charge} in 分, Mu币 records and
    // orders for the bill lists; coin-paid orders and coin purchases by order id. No gift card is
    // issued here.
    private final Map<String, Integer> coins = new HashMap<>();
    private final Map<String, String> payPasswords = new HashMap<>();
    private final Map<String, Integer> payPasswordErrors = new HashMap<>();
    private final Map<String, List<JSONObject>> coupons = new HashMap<>();
    private final Map<String, List<JSONObject>> coinRecords = new HashMap<>();
    private final Map<String, List<JSONObject>> orderRecords = new HashMap<>();
    private final Map<String, JSONObject> payOrders = new HashMap<>();
    private int coinsPerYuan = 100;

    public AccountServer() throws IOException {
        on(PRIVACY, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("last_show_time", privacyChangedAt).put("privacy_url", privacyUrl)
                        .put("content", privacyContent);
            }
        });
        on(DEVICE_REGISTER, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String id = UUID.randomUUID().toString();
                String key = UUID.randomUUID().toString().replace("-", "");
                devices.put(id, key);
                return ok().put("device_id", id).put("device_key", key);
            }
        });
        on(SERVICE_CONFIG, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                JSONObject feedback = new JSONObject().put("type", "web").put("content", feedbackUrl);
                return ok().put("online_interval", onlineIntervalSeconds).put("config", new JSONObject()
                        .put("feedback", feedback).put("contacts", contacts)
                        .put("event_report_interval", eventReportIntervalSeconds));
            }
        });
        on(UPGRADE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("need_update", latestVersionCode > Integer.parseInt(form.get("version_code")));
            }
        });
        on(ANALYTICS, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                JSONArray batch = new JSONArray(form.get("body"));
                for (int i = 0; i < batch.length(); i++) {
                    events.add(batch.getJSONObject(i));
                }
                return ok();
            }
        });

        // pay (issue 14)
        on("/api/v1/pay/methods", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String user = payUser(form);
                JSONArray items = new JSONArray();
                String[][] methods = {{"payment_alipay_app", "支付宝"}, {"payment_alipay_qrcode", "支付宝扫码"},
                        {"payment_weixin_qrcode", "微信扫码"}, {"payment_weixin_h5", "微信支付"}};
                for (String[] method : methods) {
                    items.put(new JSONObject().put("enabled", true).put("key", method[0]).put("name", method[1]));
                }
                // Mu币 pays game orders, not the purchase of Mu币
                boolean gameOrder = "1".equals(form.get("pay_type"));
                items.put(new JSONObject().put("enabled", gameOrder).put("key", "payment_sdk_coin").put("name", "Mu币"));
                return ok().put("has_recharge_activity", false).put("default_method_key", "payment_alipay_qrcode")
                        .put("coin_balance", coinsOf(user)).put("items", items);
            }
        });
        on("/api/v1/pay/coupons", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                int amount = Integer.parseInt(form.get("amount"));
                List<JSONObject> usable = usableCoupons(payUser(form), amount, form.get("pay_type"));
                JSONObject best = null;
                for (JSONObject coupon : usable) {
                    if (best == null || coupon.getInt("par_value") > best.getInt("par_value")) {
                        best = coupon;
                    }
                }
                JSONObject answer = ok().put("usable_coupon_cnt", usable.size());
                if (best != null) {
                    int rebate = Math.min(best.getInt("par_value"), amount - 1);
                    answer.put("order_info", new JSONObject().put("user_coupon_id", best.getString("user_coupon_id"))
                            .put("coupon_name", best.getString("title")).put("coupon_par", best.getInt("par_value"))
                            .put("coupon_rebate", rebate).put("order_price", amount).put("should_pay", amount - rebate));
                }
                return answer;
            }
        });
        on("/api/v1/pay/coupon_list", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                int price = Integer.parseInt(form.get("price"));
                JSONArray list = new JSONArray();
                JSONArray reasons = new JSONArray();
                for (JSONObject coupon : listOf(coupons, payUser(form))) {
                    int minCharge = coupon.getInt("min_charge");
                    list.put(new JSONObject(coupon.toString()).put("type_desc", "满" + minCharge / 100 + "元可用"));
                    if (minCharge > price) {
                        reasons.put(new JSONObject().put("user_coupon_id", coupon.getString("user_coupon_id"))
                                .put("reason", "未满" + minCharge / 100 + "元"));
                    }
                }
                return ok().put("coupons", list).put("unusable_reasons", reasons);
            }
        });
        on("/api/v1/pay/coin_balance", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                payUser(form);
                return ok().put("gift_cards", new JSONArray()).put("gift_card_rebates", new JSONArray())
                        .put("total_rebate", 0).put("has_unusable_gift_cards", false);
            }
        });
        on("/api/v1/pay/check", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                // a user leaving without a coupon is offered the best coupon he holds for the order
                int price = Integer.parseInt(form.get("price"));
                List<JSONObject> usable = usableCoupons(payUser(form), price, form.get("pay_type"));
                String couponCode = form.get("coupon_code");
                if (usable.isEmpty() || (couponCode != null && !couponCode.isEmpty())) {
                    return ok().put("need_pay_retention", false);
                }
                JSONObject coupon = usable.get(0);
                int rebate = Math.min(coupon.getInt("par_value"), price - 1);
                return ok().put("need_pay_retention", true).put("retention_type", 1)
                        .put("coupon_info", new JSONObject().put("user_coupon_id", coupon.getString("user_coupon_id"))
                                .put("coupon_name", coupon.getString("title")).put("par_value", coupon.getInt("par_value")))
                        .put("order_info", new JSONObject().put("order_price", price).put("rebate", rebate)
                                .put("should_pay", price - rebate));
            }
        });
        on("/api/v1/pay/coin", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                String user = payUser(form);
                String password = payPasswords.get(user);
                if (password == null) {
                    return error(2101, "请先设置支付密码");
                }
                int errors = payPasswordErrors.containsKey(user) ? payPasswordErrors.get(user) : 0;
                if (errors >= 5 || !password.equals(form.get("pay_password"))) {
                    errors = Math.min(errors + 1, 5);
                    payPasswordErrors.put(user, errors);
                    return error(2102, "支付密码错误").put("error_count", errors).put("remain_chance", 5 - errors);
                }
                payPasswordErrors.remove(user);
                int cost = Math.round(Float.parseFloat(form.get("price")) * 100);
                if (coinsOf(user) < cost) {
                    return error(1201, "Mu币余额不足");
                }
                coins.put(user, coinsOf(user) - cost);
                String orderId = "c" + (payOrders.size() + 1);
                long now = System.currentTimeMillis() / 1000;
                payOrders.put(orderId, new JSONObject().put("user", user).put("status", 4));
                listOf(coinRecords, user).add(0, new JSONObject().put("coin", -cost).put("occurred_time", now)
                        .put("orderid", orderId).put("order_type", 2).put("pay_method", "coin")
                        .put("product_name", form.get("product_name")).put("status", 4));
                listOf(orderRecords, user).add(0, new JSONObject().put("order_price", cost).put("occurred_time", now)
                        .put("orderid", orderId).put("pay_method", "coin")
                        .put("product_name", form.get("product_name")).put("status", 4));
                return ok().put("orderid", orderId).put("data", new JSONObject().put("orderid", orderId));
            }
        });
        on("/api/v1/pay/coin_order", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                JSONObject order = payOrders.get(form.get("orderid"));
                if (order == null || !order.getString("user").equals(payUser(form))) {
                    return error(1404, "订单不存在");
                }
                return ok().put("data", new JSONObject().put("orderid", form.get("orderid"))
                        .put("status", order.getInt("status")));
            }
        });
        on("/api/v1/coin/order", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                // a purchase of Mu币, paid later through the pay flow; it stays unpaid here
                String user = payUser(form);
                BigDecimal amount = new BigDecimal(form.get("amount"));
                int coinCount = Integer.parseInt(form.get("coins"));
                if (amount.signum() <= 0 || amount.compareTo(new BigDecimal("999999.99")) > 0 || amount.scale() > 2
                        || amount.multiply(BigDecimal.valueOf(coinsPerYuan)).intValue() != coinCount) {
                    return error(1001, "充值金额不正确");
                }
                String orderId = "r" + (payOrders.size() + 1);
                payOrders.put(orderId, new JSONObject().put("user", user).put("status", 1).put("coins", coinCount));
                return ok().put("data", new JSONObject().put("orderid", orderId)
                        .put("productid", Integer.parseInt(form.get("choice_id"))).put("product_price", amount.doubleValue())
                        .put("product_name", coinCount + "Mu币").put("product_count", 1)
                        .put("notify_url", url() + "/notify/coin"));
            }
        });
        on("/api/v1/wallet/coin_records", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("items", page(listOf(coinRecords, payUser(form)), form));
            }
        });
        on("/api/v1/wallet/order_records", new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("items", page(listOf(orderRecords, payUser(form)), form));
            }
        });

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                JSONObject answer;
                synchronized (AccountServer.this) {
                    Handler handler = operations.get(exchange.getRequestURI().getPath());
                    try {
                        if (handler == null) {
                            status = 404;
                            answer = error(404, "no such operation");
                        } else {
                            answer = handler.answer(readForm(exchange));
                        }
                    } catch (Exception e) {
                        answer = error(1001, "参数错误: " + e);
                    }
                }
                byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    protected final void on(String path, Handler handler) {
        operations.put(path, handler);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes a new privacy text; clients that agreed to an older one are asked again. */
    public synchronized void publishPrivacy(String url, String content) {
        privacyUrl = url;
        privacyContent = content;
        privacyChangedAt = System.currentTimeMillis();
    }

    /** A test's grant of Mu币 to the signed-in user with token user, kept in his Mu币 bill. */
    public synchronized void addCoins(String user, int count) throws Exception {
        coins.put(user, coinsOf(user) + count);
        listOf(coinRecords, user).add(0, new JSONObject().put("coin", count)
                .put("occurred_time", System.currentTimeMillis() / 1000).put("order_type", 1)
                .put("product_name", "Mu币赠送").put("status", 4));
    }

    public synchronized void setPayPassword(String user, String password) {
        payPasswords.put(user, password);
    }

    /** Gives the user a coupon worth par 分 off orders of at least minCharge 分, valid 30 days. */
    public synchronized void addCoupon(String user, String id, String title, int par, int minCharge) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        listOf(coupons, user).add(new JSONObject().put("user_coupon_id", id).put("title", title)
                .put("par_value", par).put("min_charge", minCharge).put("begin_use_time", now)
                .put("expired_time", now + 30 * 24 * 3600));
    }

    @Override
    public void close() {
        server.stop(0);
    }

    protected static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok");
    }

    protected static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in user of a pay request; a request without one is refused. */
    private static String payUser(Map<String, String> form) throws Exception {
        String token = form.get("user_token");
        if (token == null || token.isEmpty()) {
            throw new IllegalStateException("未登录");
        }
        return token;
    }

    private int coinsOf(String user) {
        return coins.containsKey(user) ? coins.get(user) : 0;
    }

    /** Coupons of the user that an order of amount 分 can use; coupons are for game orders only. */
    private List<JSONObject> usableCoupons(String user, int amount, String payType) throws Exception {
        List<JSONObject> usable = new ArrayList<>();
        long now = System.currentTimeMillis() / 1000;
        for (JSONObject coupon : listOf(coupons, user)) {
            if ("1".equals(payType) && coupon.getInt("min_charge") <= amount && coupon.getLong("expired_time") > now) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    private static List<JSONObject> listOf(Map<String, List<JSONObject>> lists, String user) {
        if (!lists.containsKey(user)) {
            lists.put(user, new ArrayList<JSONObject>());
        }
        return lists.get(user);
    }

    private static JSONArray page(List<JSONObject> items, Map<String, String> form) {
        int offset = Integer.parseInt(form.get("offset"));
        int end = Math.min(items.size(), offset + Integer.parseInt(form.get("limit")));
        JSONArray page = new JSONArray();
        for (int i = offset; i < end; i++) {
            page.put(items.get(i));
        }
        return page;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = scanner.hasNext() ? scanner.next() : "";
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("application/x-www-form-urlencoded")) {
            form.put("body", body);
            return form;
        }
        for (String field : body.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
            }
        }
        return form;
    }
}
