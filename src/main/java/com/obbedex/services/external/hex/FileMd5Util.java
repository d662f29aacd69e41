/*
 * Computes a file's MD5 as 32 lowercase hex digits and compares it with an expected value.
 * verifyMd5 is the public entry and calls computeMd5, which streams the file through 8192-byte
 * reads. computeMd5 returns an empty string for a null, missing or non-regular file, or on a read
 * or digest error.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Util {

    @WorkerThread
    private static String computeMd5(File file) {
        String result = "";
        if (file != null && file.exists() && file.isFile()) {
            final byte buffer[] = new byte[8192];
            InputStream mInputStream = null;
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                mInputStream = new FileInputStream(file);
                int len;
                while ((len = mInputStream.read(buffer)) > 0) {
                    md5.update(buffer, 0, len);
                }
                // BigInteger drops leading zero nibbles, so a digest starting 0x0a gives 31 hex
                // digits. %32s left-pads it with spaces, which are then turned into zeros to
                // restore 32 digits.
                result = new BigInteger(1, md5.digest()).toString(16);
                result = String.format("%32s", result).replace(' ', '0');
            } catch (IOException e) {
                Logger.logError(e);
            } catch (NoSuchAlgorithmException e) {
                Logger.logError(e);
            } finally {
                if (mInputStream != null) {
                    try {
                        mInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return result;
    }

    @WorkerThread
    public static boolean verifyMd5(File file, String requiredMd5) {
        if (TextUtils.isEmpty(requiredMd5)) {
            return false;
        }
        // An empty result from computeMd5 never equals the non-empty requiredMd5, so a missing or
        // unreadable file fails. Case is ignored because toString(16) yields lowercase.
        String md5 = computeMd5(file);
        return requiredMd5.equalsIgnoreCase(md5);
    }


}
