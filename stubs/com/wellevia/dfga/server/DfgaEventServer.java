// Stand-in for the analytics event server that DfgaPlatform posts to (its real host is not in the
// code; DfgaConfig.eventServerUrl, set before init, or one task's DfgaConfig.Builder.setServerUrl
// points at this one). An in-process JDK HttpServer on 127.0.0.1 with a free port: POST /event takes
// one JSON event, which must name its event and task, and keeps it in memory.
package com.wellevia.dfga.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DfgaEventServer implements Closeable {
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    public DfgaEventServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status;
                String answer;
                try {
                    JSONObject event = "POST".equals(exchange.getRequestMethod())
                            ? new JSONObject(read(exchange.getRequestBody())) : null;
                    if (event == null) {
                        status = 405;
                        answer = "{\"code\":1,\"msg\":\"POST only\"}";
                    } else if (event.optString("event").isEmpty() || !event.has("taskId")) {
                        status = 400;
                        answer = "{\"code\":1,\"msg\":\"event and taskId required\"}";
                    } else {
                        int count;
                        synchronized (events) {
                            events.add(event);
                            count = events.size();
                            events.notifyAll();
                        }
                        status = 200;
                        answer = "{\"code\":0,\"received\":" + count + "}";
                    }
                } catch (Exception e) {
                    status = 400;
                    answer = "{\"code\":1,\"msg\":\"bad json\"}";
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, bytes.length);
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

    /** How many events came so far. */
    public int received() {
        synchronized (events) {
            return events.size();
        }
    }

    /**
     * The first received event with this name whose client time is at or after since, waiting up to
     * timeoutMs for it; null if none came.
     */
    public JSONObject awaitEvent(String name, long since, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (events) {
            while (true) {
                for (JSONObject event : events) {
                    if (name.equals(event.optString("event")) && event.optLong("time") >= since) {
                        return event;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                events.wait(left);
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
