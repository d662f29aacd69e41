/*
 * Turns images into Bitmaps: decodeLocal reads a file, optionally downsampled, and download
 * fetches a url with one GET and decodes the stream.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片解码。
 */
public class ImageUtils {

    public static class Decoder {

        private static final int TIMEOUT_MS = 10000;

        /**
         * Decodes a local file, scaled down by the largest power of two that keeps it at least
         * width x height.
         */
        public static Bitmap decodeLocal(Context context, String path, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds, filling outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Example: 4000x3000 with target 1000x700 goes 1, 2, 4 and stops before 8 (500 <
            // 1000), so the image loads at 1000x750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }

        public static Bitmap decodeLocal(Context context, String path) {
            return BitmapFactory.decodeFile(path);
        }

        /**
         * Plain GET; null on any failure.
         */
        public static Bitmap download(String url) {
            HttpURLConnection connection = null;
            InputStream is = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                is = connection.getInputStream();
                // decodeStream returns null for data it can't decode; an error status makes
                // getInputStream throw, which ends in the catch.
                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                Logger.error("download image fail: " + url + " " + e);
                return null;
            } finally {
                IoUtils.close(is);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
