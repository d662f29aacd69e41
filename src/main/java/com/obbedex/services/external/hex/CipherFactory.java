/*
 * Builds AES keys and ciphers for local data and handles two framing styles. encrypt and decrypt
 * work on byte arrays that carry their own IV, while getCipher hands out a Cipher for callers that
 * stream or seal data themselves. getKey mixes in the package name but getCipher always keys from
 * the seed alone, so bytes written one way cannot be read the other way.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the SDK's data at rest (SQLite rows, CipherPayload frames, event files): AES-128 in
 * CBC mode with PKCS5 padding. The key is the first 16 bytes of SHA-256 over KEY_SEED, followed by
 * the package name for getKey(Context). encrypt puts a random 16-byte IV in front of the cipher
 * text; getCipher, whose cipher also seals objects and runs streams, uses the fixed IV below.
 */
public class CipherFactory {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final String KEY_SEED = "mumu_sdk_local_data_v1";

    private static final int IV_LENGTH = 16;

    private static final byte[] STREAM_IV = "mumu_sdk_iv_0001".getBytes();

    public static SecretKey getKey(Context context) {
        return deriveKey(KEY_SEED + context.getPackageName());
    }

    private static SecretKey deriveKey(String seed) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            // SHA-256 gives 32 bytes, and keeping the first 16 gives an AES-128 key.
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            // A missing SHA-256 or UTF-8 is a platform failure, so it surfaces as an unchecked
            // error rather than a null key.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns null when data or key is null or encryption fails.
     */
    public static byte[] encrypt(byte[] data, SecretKey key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call makes the same input encrypt to different bytes every time;
            // decrypt reads the IV back from the front.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            // Output is the 16 IV bytes followed by the cipher text. For example, 20 input bytes
            // pad to 32, giving 48 bytes in all.
            byte[] result = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(body, 0, result, IV_LENGTH, body.length);
            return result;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Returns null when data is too short, the key is wrong or the padding does not check.
     */
    public static byte[] decrypt(byte[] data, SecretKey key) {
        // 16 bytes or fewer cannot hold an IV plus one block, so this returns null without trying.
        if (data == null || key == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
            // Decrypts only the part after the IV, in place in the given array, with no copy of
            // the body.
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * An initialised cipher for the event files; true gives encrypt mode, false decrypt mode.
     */
    public static Cipher getCipher(boolean encryptMode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(encryptMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, deriveKey(KEY_SEED),
                new IvParameterSpec(STREAM_IV));
        return cipher;
    }
}
