/*
 * Static byte helpers for hex encoding and decoding, secure random bytes, reading a stream fully,
 * Java object serialization round trips, and HMAC-SHA1 and MD5 digests. The methods share no state
 * and can be called in any order. serialize and deserialize form a pair: serialize returns null on
 * failure, and deserialize accepts that null and then also returns null.
 */
package com.obbedex.services.external.hex;

import android.annotation.SuppressLint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ByteUtils {
    /**
     * A null array yields an empty string rather than an exception. Each byte is masked to 0..255
     * and left-padded to two digits, so byte -1 gives "ff" and byte 10 gives "0a".
     */
    public static String bytesToHexLower(byte[] bytes) {
        String h = "";
        for (int i = 0; bytes != null && i < bytes.length; i++) {
            String temp = Integer.toHexString(bytes[i] & 0xFF);
            if (temp.length() == 1) {
                h = h + '0';
            }
            h = h + temp;
        }
        return h.toLowerCase();
    }

    /**
     * 生成指定长度的随机字节数组
     */
    @SuppressLint("TrulyRandom")
    public static byte[] randomBytes(int length) {
        SecureRandom rnd = new SecureRandom();
        final byte[] bytes = new byte[length];
        rnd.nextBytes(bytes);
        return bytes;
    }

    /**
     * 从输入流中读取字节
     */
    public static byte[] readStream(InputStream is) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024 * 16];
        int length;
        // Reads until end of stream in 16 KB chunks and writes only the count actually read. The
        // stream is not closed here, so the caller keeps ownership of it.
        while ((length = is.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, length);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * 序列化，失败返回null
     */
    public static byte[] serialize(final Serializable object) {
        byte[] result = null;
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.flush();
            result = baos.toByteArray();
            oos.close();
            baos.close();
        } catch (IOException e) {
            Logger.printException(e);
            result = null;
        }
        return result;
    }

    /**
     * Each pair of characters becomes one byte, high nibble first, so "0aff" gives {10, -1}. An
     * odd-length string throws when the missing second digit is read. A non-hex character maps to
     * -1 through Character.digit and still produces a byte without an error.
     */
    public static byte[] hexToBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i += 2) {
            b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return b;
    }

    /**
     * HMAC with sha1
     */
    public static byte[] hmacSha1(byte[] value, byte[] key) {
        // Any failure, such as a null key rejected by SecretKeySpec, is rethrown unchecked.
        // Callers therefore get either the 20-byte MAC or an exception.
        try {
            byte[] keyByte = key;
            SecretKeySpec signingKey = new SecretKeySpec(keyByte, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value);
            return rawHmac;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gives the same padded lowercase encoding as bytesToHexLower, but a null array throws instead
     * of giving an empty string.
     */
    public static String bytesToHex(byte[] in) {
        StringBuffer buf = new StringBuffer();
        String stmp;
        for (int n = 0; n < in.length; n++) {
            stmp = (Integer.toHexString(in[n] & 0XFF));
            if (stmp.length() == 1)
                buf.append("0");
            buf.append(Integer.toHexString(in[n] & 0XFF));
        }
        return buf.toString();
    }

    /**
     * MD5摘要，算法不可用时原样返回输入
     */
    public static byte[] md5(final byte[] bytes) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return bytes;
        }
        messageDigest.update(bytes);
        return messageDigest.digest();
    }

    /**
     * Returns null for null input or for any stream or class-resolution failure, which is logged.
     * The caller must cast the result to the type it expects.
     */
    public static Object deserialize(final byte[] bytes) {
        Object result = null;
        if (bytes != null) {
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                result = ois.readObject();
                bais.close();
            } catch (Exception e) {
                // 反序列化对象失败
                Logger.printException(e);
            }
        }
        return result;
    }
}
