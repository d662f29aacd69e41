/*
 * Computes the lowercase hex MD5 of the app's first signing certificate, read from the package
 * info of the application context, and returns an empty string on any failure.
 */
package com.obbedex.services.external.hex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.obbedex.services.core.MuMuApiImpl;

import java.security.MessageDigest;

/**
 * 功能描述：签名。
 */
public class SignatureUtil {


    @SuppressLint("PackageManagerGetSignatures")
    public static String getLocalSignMd5() {
        String localSign;
        try {
            //取得包名
            Context context = MuMuApiImpl.getApplication();
            String packageName = context.getPackageName();
            //GET_SIGNATURES = 64
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 64);
            Signature[] signatures = packageInfo.signatures;
            //取得Md5值
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Only the first signature is hashed. A null or empty array throws here and ends in
            // the empty-string result.
            md5.update(signatures[0].toByteArray());
            localSign = toHexString(md5.digest());
        } catch (Exception e) {
            Logger.error(new Object[]{"getLocalSign failed : " + e.getMessage()});
            localSign = "";
        }
        return localSign;
    }

    /**
     * Each byte is masked to 0..255 and written in base 16, padded to two characters. Byte -1
     * gives ff, byte 10 gives 0a, and a 16-byte MD5 digest gives 32 characters.
     */
    private static String toHexString(byte[] data) {
        if (null == data) {
            return "";
        }

        StringBuilder r = new StringBuilder(data.length * 2);
        for (byte b : data) {
            String s = Integer.toString(b & 0xff, 16).toLowerCase();
            if (s.length() == 1) {
                //强制格式化成两位
                r.append("0");
            }
            r.append(s);
        }
        return r.toString().trim();
    }

}
