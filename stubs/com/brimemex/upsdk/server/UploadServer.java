// Stand-in for the screenshot upload server whose URL the Unity game hands to
// CaptureUtils.StartScreenShot (the real one is not in the code). An in-process JDK HttpServer on
// 127.0.0.1 with a free port: a POST to any path is a multipart/form-data body, and each file part
// (field name, file name, content type, bytes) is kept in memory; a body that is not multipart gets
// 400.
package com.brimemex.upsdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer implements Closeable {
    public static class Part {
        public String name;
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    private static final Pattern DISPOSITION = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private final HttpServer server;
    private final BlockingQueue<Part> parts = new LinkedBlockingQueue<>();

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                byte[] body = read(exchange.getRequestBody());
                List<Part> received = new ArrayList<>();
                if ("POST".equals(exchange.getRequestMethod()) && type != null && type.startsWith("multipart/form-data; boundary=")) {
                    String boundary = "--" + type.substring(type.indexOf('=') + 1);
                    parse(body, boundary.getBytes(StandardCharsets.ISO_8859_1), received);
                }
                byte[] answer = (received.isEmpty() ? "bad request" : "ok").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(received.isEmpty() ? 400 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
                // kept once the client has its answer
                parts.addAll(received);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next received file part, waiting up to timeoutMs; null if none came. */
    public Part awaitPart(long timeoutMs) throws InterruptedException {
        return parts.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Each part between boundary lines. */
    private static void parse(byte[] body, byte[] boundary, List<Part> received) {
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Matcher disposition = DISPOSITION.matcher(headers);
            Part part = new Part();
            part.name = disposition.find() ? disposition.group(1) : null;
            part.fileName = part.name != null ? disposition.group(2) : null;
            Matcher contentType = Pattern.compile("Content-Type: (\\S+)").matcher(headers);
            part.contentType = contentType.find() ? contentType.group(1) : null;
            // the part's data ends with CRLF before the next boundary line
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            received.add(part);
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
