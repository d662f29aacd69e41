/*
 * Sends signed POST requests to a JDK HttpServer on loopback and maps each server reply to the
 * error code the request reports. The server saves the sign header and the body, then replies with
 * whatever status and body the current call set up. call wires success and failure into a one-slot
 * result and polls until either fires. The test's cases form a table of server answers and their
 * expected codes.
 */
package com.netease.yofun.network.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.yofun.network.HttpDispatcher;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.util.SignUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Parsed from a success body; for example, {"name":"hub"} gives name "hub" and the result "ok
     * hub".
     */
    public static class Answer extends Response {
        String name;
    }

    private HttpServer http;
    /**
     * These fields are written on the test thread and read on the server's handler thread, or the
     * reverse, hence volatile.
     */
    private volatile int status;
    private volatile String body;
    private volatile String receivedSign;
    private volatile String receivedBody;

    @Before
    public void setUp() throws Exception {
        // Port 0 makes the system pick a free port, which is read back through getAddress when the
        // URL is built.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            receivedSign = exchange.getRequestHeaders().getFirst("X-Param-sign");
            // The "\\A" delimiter makes next() return the whole body; an empty body has no token,
            // so "" is stored.
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            receivedBody = scanner.hasNext() ? scanner.next() : "";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
    }

    @After
    public void tearDown() {
        http.stop(0);
    }

    /** Answers the next request with status and body, returns what the request reported. */
    private String call(int status, String body, boolean cancel) throws Exception {
        this.status = status;
        this.body = body;
        final String[] result = new String[1];
        // The empty braces make an anonymous subclass whose generic superclass is Request<Answer>.
        Request<Answer> request = new Request<Answer>("http://127.0.0.1:" + http.getAddress().getPort() + "/x", Request.POST) {
        };
        request.mSign = true;
        request.mContent = Collections.<String, Object>singletonMap("a", 1);
        request.mSuccess = answer -> result[0] = "ok " + answer.name;
        request.mFail = (code, msg) -> result[0] = code + " " + msg;
        if (cancel) {
            request.cancel();
        }
        request.send();
        // Polls up to 250 times at 20 ms and idles the main looper each time, so any callback
        // posted there gets delivered. It returns null if nothing arrived.
        for (int i = 0; i < 250 && result[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void serverCodesMapToHubErrorCodes() throws Exception {
        HttpDispatcher.getInstance().setSignKey("k1");
        assertEquals("ok hub", call(200, "{\"name\":\"hub\"}", false));
        // The signature covers exactly the serialized content {"a":1} under key "k1".
        assertEquals(SignUtils.sign("k1", "{\"a\":1}"), receivedSign);
        assertEquals("{\"a\":1}", receivedBody);

        // With status 400, server code 4003 becomes 9006 and keeps the message "expired".
        assertEquals("9006 expired", call(400, "{\"code\":4003,\"msg\":\"expired\"}", false));
        assertEquals("9000 busy", call(500, "{\"code\":5001,\"msg\":\"busy\"}", false));
        // An unlisted server code such as 7 falls back to 9003 and still passes its message on.
        assertEquals("9003 other", call(400, "{\"code\":7,\"msg\":\"other\"}", false));
        // A body that is not JSON gives 9003 on status 502 but 9000 on status 200, both with an
        // empty message.
        assertEquals("9003 ", call(502, "<html>", false));
        assertEquals("9000 ", call(200, "not json", false));
        // Cancelling before send gives 9002 even though the server would answer 200.
        assertEquals("9002 ", call(200, "{}", true));

        // Code 1008 maps to 9000 and also clears the dispatcher's sign key to "". That is why this
        // case runs last.
        assertEquals("9000 device", call(400, "{\"code\":1008,\"msg\":\"device\"}", false));
        assertEquals("", HttpDispatcher.getInstance().getSignKey());
    }
}
