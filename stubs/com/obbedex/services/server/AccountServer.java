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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class AccountServer implements Closeable {
    public static final String PRIVACY = "/api/v1/init/privacy";
    public static final String DEVICE_REGISTER = "/api/v1/device/register";
    public static final String SERVICE_CONFIG = "/api/v1/config/service";
    public static final String UPGRADE = "/api/v1/upgrade";
    public static final String ANALYTICS = "/sa";
    // user center
    public static final String POPUP_NO_MORE = "/api/v1/popup/no_more";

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
    // user center: popups a device asked not to show again (device id -> popup ids)
    private final Map<String, Set<String>> hiddenPopups = new HashMap<>();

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
        // user center
        on(POPUP_NO_MORE, new Handler() {
            @Override
            public JSONObject answer(Map<String, String> form) throws Exception {
                popupsHiddenBy(form.get("device_id")).add(form.get("popup_id"));
                return ok();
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

    /** The popups a device asked not to show again. */
    public synchronized Set<String> popupsHiddenBy(String deviceId) {
        Set<String> popups = hiddenPopups.get(deviceId);
        if (popups == null) {
            popups = new HashSet<>();
            hiddenPopups.put(deviceId, popups);
        }
        return popups;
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
