/*
 * Builds a request signature from a parameter map and an app key. Keys are sorted in ascending
 * string order, and each non-empty value is joined as key=value with '&'. The result is prefixed
 * with a salt cut from the app key, hashed with SHA-256 and Base64-encoded without line breaks.
 * For example, {b="2", a="1", c=""} gives the source string "a=1&b=2", because c is skipped. A
 * null or empty map, or an empty app key, returns null.
 */
package com.brimemex.userterm.net;

import android.text.TextUtils;
import android.util.Base64;

import com.brimemex.fatigue.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {

    private static final String FATIGUE_TAG = "FatiguePlatform";

    public static String sign(final String appKey, Map<String, String> map) {
        String signString = null;
        if (map == null || map.isEmpty()) {
            return signString;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.error(FATIGUE_TAG, "[Net] appKey can't be null!");
            return signString;
        }

        List<String> keys = new ArrayList<String>(map.keySet());
        Collections.sort(keys);
        StringBuilder srcStr = new StringBuilder();
        for (String key : keys) {
            // A null or empty value adds neither its pair nor a separator, so skipped keys leave
            // no stray '&'.
            if (!TextUtils.isEmpty(map.get(key))) {
                if (srcStr.length() > 0) {
                    srcStr.append("&");
                }
                srcStr.append(key).append("=").append(map.get(key));
            } else {
                Logger.debug(FATIGUE_TAG, "[Net] SingUtil skip key=" + key + " value=" + map.get(key));
            }
        }

        Logger.debug(FATIGUE_TAG, "[Net] UserTerm SingUtil srcStr=" + srcStr);
        // 盐由appKey中截取的若干片段拼接而成
        String salt = appKey.substring(1, 4) + appKey.substring(10, 16) + appKey.substring(18, 20) + appKey.substring(25, 30);
        // If SHA-256 is unavailable, the method falls back to Base64-encoding this zero-length
        // array instead of a digest.
        byte[] signBytes = new byte[0];
        try {
            signBytes = sha256(salt + srcStr.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            signString = new String(Base64.encode(signBytes, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return signString;
    }

    private static byte[] sha256(String data) throws NoSuchAlgorithmException {
        MessageDigest messageDigest;
        messageDigest = MessageDigest.getInstance("SHA-256");
        // getBytes with no argument uses the platform default charset, so non-ASCII values hash in
        // that encoding.
        messageDigest.update(data.getBytes());
        return messageDigest.digest();
    }
}
