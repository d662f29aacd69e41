/*
 * Static helpers for fetching and naming web resources. download sends an HTTP GET with 5-second
 * connect and read timeouts and hands the response stream to readStream, which copies it into a
 * byte array. Both methods log a failure and return null, so callers must check for null.
 * getMimeType picks a content type from the URL suffix, toFileName flattens a URL into one file
 * name, and deleteFile removes a path.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtils {
    public static void deleteFile(File file) {
        // Directories and nonexistent paths are left untouched.
        if (file.isFile()) {
            file.delete();
        }

    }

    @Nullable
    public static byte[] readStream(InputStream inputStream) {
        byte[] buffer = new byte[4096];
        ByteArrayOutputStream byteArrayOutputStream = null;

        byte[] byteBuffer;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();

            int read;
            // read returns -1 only at end of stream; each pass writes just the count actually
            // read, since a read may fill less than the 4096-byte buffer.
            while((read = inputStream.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }

            byteBuffer = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            Logger.logException(e);
            byteBuffer = null;
            return byteBuffer;
        } finally {
            // Only the output stream is closed here; the input stream is left open, so the caller
            // keeps ownership of it.
            IoUtils.close(byteArrayOutputStream);
        }

        return byteBuffer;
    }

    @WorkerThread
    static byte[] download(String url) {
        InputStream inputStream = null;
        HttpURLConnection conn = null;

        byte[] buffer;
        try {
            conn = (HttpURLConnection)(new URL(url)).openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            int code = conn.getResponseCode();
            // Statuses 200 to 399 pass, including redirects; 4xx and 5xx return null without
            // reading the body, and the finally block still disconnects.
            if (code < 200 || code >= 400) {
                return null;
            }

            inputStream = conn.getInputStream();
            // readStream returns null on an IOException, and that null passes straight through to
            // the caller.
            buffer = readStream(inputStream);
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }

            if (conn != null) {
                conn.disconnect();
            }

        }

        return buffer;
    }

    public static String getMimeType(String url) {
        String mime = "text/html";
        // Example: "page.html" and "x#/sdk" stay text/html; "a.js" gives text/javascript; an
        // unmatched suffix such as ".gif" also falls back to text/html.
        if (!url.endsWith("#/sdk") && !url.endsWith(".html")) {
            if (url.endsWith(".js")) {
                mime = "text/javascript";
            } else if (url.endsWith(".css")) {
                mime = "text/css";
            } else if (url.endsWith(".jpg")) {
                mime = "image/jpeg";
            } else if (url.endsWith(".png")) {
                mime = "image/png";
            }
        }

        return mime;
    }

    public static String toFileName(String filePath) {
        return filePath.replace("https://", "").replace("http://", "").replace("/", "_");
    }
}
