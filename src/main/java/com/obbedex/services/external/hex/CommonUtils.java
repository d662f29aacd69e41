/*
 * Static helpers for random values, a time-suffixed id string, lowercase hex encoding, showing the
 * soft keyboard, reading a whole stream and MD5 digests.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /**
     * For a positive range the result lies in [0, range).
     */
    public static long randomLong(long range) {
        return (long) (Math.random() * range);
    }

    public static String concatWithTime(String uid, String appId) {
        // For example, uid "u1", appId "a1" and an elapsedRealtime of 5000 give "u1a15000".
        return uid + appId + SystemClock.elapsedRealtime();
    }

    /**
     * 该函数将转载一个byte数组为可读的十六进制字符串.
     *
     * @param b byte的数组
     *          将参数中的每一个字节转换为两位十六进制的字符串, 并存储到Sring中, 该函数包含了填充字符.
     * @return String
     */
    public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; ++i) {
            // Masking with 0xFF treats the byte as unsigned; for example, 0x0A gives "a", padded
            // to "0a", and -1 gives "ff".
            if (Integer.toHexString(0xFF & b[i]).length() == 1) {// 不够两位往高位补0
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(0xFF & b[i]));
        }
        return buffer.toString();
    }

    public static void showKeyboard(Context context, EditText editText) {
        Object inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager instanceof InputMethodManager) {
            editText.requestFocus();
            ((InputMethodManager) inputManager).showSoftInput(editText, 1);
        }
    }

    public static void ignoreException(Throwable ex) {
        // ignore
    }

    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int len;
        // Copies in 16 KiB chunks until end of stream; the stream is not closed here.
        while ((len =  inputStream.read(buf, 0, buf.length)) != -1) {
            byteArrayOutputStream.write(buf, 0, len);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Returns the 16-byte digest; if MD5 is unavailable, the input array itself is returned.
     */
    public static byte[] md5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            data = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            // ignore
        }

        return data;
    }
}
