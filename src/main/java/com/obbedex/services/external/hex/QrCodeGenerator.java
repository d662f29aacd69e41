/*
 * Single static call: encode the text, paint each module into a pixel array, then copy the array
 * into a bitmap.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码图片：由 QRCodeWriter 编码，黑色模块、白色底。
 */
public class QrCodeGenerator {

    /**
     * Returns null for empty text, a size below 1 or an encoding failure.
     */
    public static Bitmap generate(String text, int width, int height) {
        if (text == null || text.isEmpty() || width < 1 || height < 1) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8, so text that is not ASCII, such as Chinese, is encoded correctly.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A quiet zone of one module around the code, instead of the ZXing default.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            // Sizes come from the matrix, which ZXing can make larger than asked when the code
            // needs more modules.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: with w 200, the point x 5, y 2 lands at 2*200+5 = 405.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (Exception e) {
            // Any encoding or bitmap failure is logged and turned into null.
            Logger.error(e);
            return null;
        }
    }
}
