/*
 * Wraps one HttpURLConnection round trip: it sets method, timeouts and headers, writes the body
 * for POST, then reads the whole reply as text. HttpClient.connect calls it once per attempt.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 同步 HTTP 请求。
 */
public class HttpUtils {

    public static final int GET = 0;

    public static final int POST = 1;

    /**
     * Sends the request on the calling thread and returns the response body (the error body for
     * a 4xx/5xx answer). Throws when the connection fails or no body comes back.
     */
    public static String request(int method, String url, Map<String, String> headers, byte[] body,
                                 int connectTimeoutMs, int readTimeoutMs) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any method value other than POST gives GET.
            connection.setRequestMethod(method == POST ? "POST" : "GET");
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A body given with GET is not sent; setDoOutput must be on before getOutputStream can
            // carry a POST body.
            if (method == POST && body != null) {
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    IoUtils.close(os);
                }
            }
            int status = connection.getResponseCode();
            // Status 400 and above reads the error stream, so the server's error text comes back
            // as a normal return value; lower statuses read the main stream.
            InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can be null when an error reply has no body, which becomes an
            // IOException naming the status and url.
            if (is == null) {
                throw new IOException("http " + status + " " + url);
            }
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the reply declares.
                return bos.toString("UTF-8");
            } finally {
                IoUtils.close(is);
            }
        } finally {
            // Runs after the stream is closed, even when reading throws.
            connection.disconnect();
        }
    }
}
