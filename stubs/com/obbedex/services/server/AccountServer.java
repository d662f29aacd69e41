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
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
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
    public static final String QUIT_AD = "/api/v1/quit/ad";
    /** The package of the newest build (GET, Range "bytes=N-" continues a download). */
    public static final String UPGRADE_FILE = "/download/upgrade.apk";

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
    // newest published app build (0 = none), so older builds are told to update, and its package
    private int latestVersionCode;
    private String latestVersionName;
    private String upgradeTips;
    private byte[] upgradeFile;
    private String upgradeMd5;
    // ads of the quit dialog: link and image of each
    private final JSONArray quitAds = new JSONArray();
    // analytics events received
    private final List<JSONObject> events = new ArrayList<>();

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
                if (latestVersionCode <= Integer.parseInt(form.get("version_code"))) {
                    return ok().put("need_update", false);
                }
                return ok().put("need_update", true).put("upgrade_info", new JSONObject()
                        .put("url", url() + UPGRADE_FILE).put("size", upgradeFile.length).put("md5", upgradeMd5)
                        .put("version", latestVersionName).put("tips", upgradeTips));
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

        // floating ball, anti-addiction, upgrade, quit ad
        on(QUIT_AD, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                return ok().put("ads", quitAds);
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
        server.createContext(UPGRADE_FILE, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] file;
                synchronized (AccountServer.this) {
                    file = upgradeFile;
                }
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                String range = exchange.getRequestHeaders().getFirst("Range");
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                if (from > 0) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(file, from, file.length - from);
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

    /** Publishes a new build of the app; clients with an older version code are offered file. */
    public synchronized void publishUpgrade(int versionCode, String versionName, String tips, byte[] file)
            throws Exception {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        upgradeTips = tips;
        upgradeFile = file.clone();
        upgradeMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(file)));
    }

    /** From now on the package arrives damaged, as by a broken transfer; its announced md5 stays. */
    public synchronized void damageUpgradeFile() {
        upgradeFile[upgradeFile.length / 2] ^= 1;
    }

    /** Adds an ad to the quit dialog: the page it opens and its picture. */
    public synchronized void publishQuitAd(String link, String image) throws Exception {
        quitAds.put(new JSONObject().put("url", link).put("image", image));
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
