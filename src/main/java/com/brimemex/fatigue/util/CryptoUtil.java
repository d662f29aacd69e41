/*
 * Decodes Base64 text to bytes, then AES-decrypts those bytes with the key string's UTF-8 bytes;
 * callers chain decode into decrypt.
 */
package com.brimemex.fatigue.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务端下发的加密参数：Base64 解码后用16位密钥 AES/ECB/PKCS5Padding 解密
 */
public class CryptoUtil {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    public static String decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 byte length must be a valid AES size, or init throws to the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
