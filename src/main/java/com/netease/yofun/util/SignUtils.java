/*
 * Builds a request signature string from a body and a key.
 */
package com.netease.yofun.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：MD5(请求体 + 密钥) 的小写十六进制
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String sign(String key, String body) {
        try {
            // The body comes first, then the key, both encoded as UTF-8.
            byte[] digest = MessageDigest.getInstance("MD5").digest((body + key).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a negative byte such as -1 as "ff", so the result is always 32 hex
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
