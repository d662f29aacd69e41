// Stand-in for the game-event report server of the account/pay SDK (its real host is a
// placeholder). hex.GameEventCache posts each cached event as one JSON object; the server keeps
// every event it receives and answers "OK", upon which the SDK deletes the cached file; a body that
// is not a JSON object gets 400. An in-process JDK HttpServer on 127.0.0.1 with a free port; tests
// point GameEventCache.reportUrl at url().
package com.obbedex.services.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class EventReportServer implements Closeable {
    private final HttpServer server;
    private final List<JSONObject> events = new ArrayList<>();

    public EventReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                int status = 200;
                String answer = "OK";
                try {
                    JSONObject event = new JSONObject(scanner.hasNext() ? scanner.next() : "");
                    synchronized (events) {
                        events.add(event);
                    }
                } catch (JSONException e) {
                    status = 400;
                    answer = "bad event: " + e.getMessage();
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

    /** The events received so far, oldest first. */
    public List<JSONObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
