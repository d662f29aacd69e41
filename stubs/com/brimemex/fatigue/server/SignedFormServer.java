// Base of the plain stand-ins for the SDK's own form-post servers (FatigueServer, TipsServer; their
// real hosts are placeholders). An in-process JDK HttpServer on 127.0.0.1 with a free port: each
// POST body is an x-www-form-urlencoded form whose "sign" must equal SignUtil.sign(appKey, the other
// params), as the client signs it; the answer is JSON in UTF-8.
package com.brimemex.fatigue.server;

import com.brimemex.userterm.net.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public abstract class SignedFormServer implements Closeable {
    private final HttpServer server;
    private final Map<String, Integer> received = new HashMap<>();

    protected SignedFormServer(final String appKey, String... paths) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        for (final String path : paths) {
            server.createContext(path, new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    JSONObject answer;
                    synchronized (SignedFormServer.this) {
                        try {
                            Map<String, String> params = parseForm(read(exchange.getRequestBody()));
                            String sign = params.remove("sign");
                            Integer count = received.get(path);
                            received.put(path, count == null ? 1 : count + 1);
                            if (sign == null || !sign.equals(SignUtil.sign(appKey, params))) {
                                answer = error(10001, "签名错误");
                            } else {
                                answer = answer(path, params, exchange.getRemoteAddress().getAddress().getHostAddress());
                            }
                        } catch (Exception e) {
                            answer = error(10002, "参数错误");
                        }
                    }
                    byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                }
            });
        }
        server.start();
    }

    /** Answers one signed request; runs under this server's lock. */
    protected abstract JSONObject answer(String path, Map<String, String> params, String ip) throws Exception;

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** How many requests reached path. */
    public synchronized int received(String path) {
        Integer count = received.get(path);
        return count == null ? 0 : count;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    protected static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }
}
