/*
 * Encrypts and decrypts strings with a key derived on each call in cipher, so both sides need only
 * the same key string. The output of encrypt is exactly the input decrypt expects.
 */
package com.brimemex.fatigue.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地缓存加解密：AES/CBC，密钥取 key 的 SHA-256 前16字节，密文为 Base64(IV + 密文)。失败时返回 null。
 */
public class CipherUtil {

    public static String encrypt(String key, String plain) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV on each call makes equal plaintexts encrypt differently. It is
            // stored in front of the ciphertext because decrypt reads it back from there.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error("FatiguePlatform", "CipherUtil encrypt e=" + e.getMessage());
            return null;
        }
    }

    public static String decrypt(String key, String cipherText) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // The first 16 bytes are the IV and the rest are the ciphertext; malformed Base64 or
            // bad padding throws, and the method returns null.
            byte[] data = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("FatiguePlatform", "CipherUtil decrypt e=" + e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // Hashing lets a key of any length work: the SHA-256 digest is cut to 16 bytes, which
        // gives AES-128.
        byte[] keyBytes = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8)), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
