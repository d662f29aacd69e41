/*
 * Wraps a byte payload in a fixed layout and encrypts it with CipherFactory under a key taken from
 * the context; unpackVerified reverses the process. The layout is 15 random bytes, the first third
 * of the input, 17 random bytes, the rest of the input, 16 random bytes and then the 16-byte MD5
 * of the input, so there are 64 bytes of overhead. StorageDirs separately builds directory paths
 * under the app's files and cache folders.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

public class CipherPayload {
    protected Context context;

    CipherPayload(Context context) {
        this.context = context;
    }

    /**
     * Copies payload[sPos, ePos) to dest starting at dPos; does nothing when ePos <= sPos, and
     * out-of-range indexes throw.
     */
    private void copyRange(byte[] payload, int sPos, int ePos, byte[] dest, int dPos) {
        for (int i = sPos; i < ePos; i++) {
            dest[i - sPos + dPos] = payload[i];
        }
    }

    /**
     * 根据给定的协议数据，解析并校验返回真实的打包数据
     *
     * @param cipher 协议数据
     * @return 成功解析，并且校验之后，返回打包数据，否则返回null
     */
    byte[] unpackVerified(byte[] cipher) {
        byte[] payload = CipherFactory.decrypt(cipher, CipherFactory.getKey(context));
        if (payload == null)
            return null;
        // Subtracts the 64 fixed bytes; a payload of 64 bytes or fewer is rejected, so packing an
        // empty input produces data that never unpacks.
        int length = payload.length - 15 - 17 - 16 - 16;
        if (length <= 0)
            return null;
        // Matches mi in packWithChecksum because both divide the same input length; for a 10-byte
        // input l1 is 3, bytes 15..17 hold input[0..3) and bytes 35..41 hold input[3..10).
        int l1 = length / 3;

        byte[] packBytes = new byte[length];

        copyRange(payload, 15, 15 + l1, packBytes, 0);
        // Stops before the last 32 bytes, which are the 16 random bytes and the checksum.
        copyRange(payload, 15 + l1 + 17, payload.length - 16 - 16, packBytes, l1);

        byte[] checkBytes = new byte[16];
        copyRange(payload, payload.length - 16, payload.length, checkBytes, 0);
        // Failed decryption and a checksum mismatch both give null, so callers cannot tell them
        // apart.
        if (!Arrays.equals(checkBytes, ByteUtils.md5(packBytes))) {
            return null;
        }
        return packBytes;
    }

    /**
     * 给定需要被包装的有效数据，包装并且加上校验信息，返回的是协议数据
     *
     * @param input 待包装的有效数据
     * @return 协议数据
     */
    byte[] packWithChecksum(byte[] input) {
        byte[] md5 = ByteUtils.md5(input);
        // Total size is the input length plus 64; a 10-byte input gives 74 bytes before
        // encryption.
        byte[] m = new byte[input.length + 15 + 16 + 17 + 16];

        byte[] b1 = ByteUtils.randomBytes(15);
        byte[] b2 = ByteUtils.randomBytes(16);
        byte[] b3 = ByteUtils.randomBytes(17);

        int mi = input.length / 3;
        copyRange(b1, 0, 15, m, 0);

        copyRange(input, 0, mi, m, 15);

        copyRange(b3, 0, 17, m, mi + 15);

        copyRange(input, mi, input.length, m, mi + 15 + 17);

        copyRange(b2, 0, 16, m, input.length + 15 + 17);

        copyRange(md5, 0, 16, m, input.length + 15 + 17 + 16);

        return CipherFactory.encrypt(m, CipherFactory.getKey(context));
    }

    public static class StorageDirs {

        /**
         * The path is the cache root plus name plus a separator; directories are created only when
         * shouldCreate is set, and the mkdirs result is not checked, so the returned File may not
         * exist.
         */
        public static File getSubDir(Context context, String name, boolean shouldCreate) {
            String path = getCacheRoot(context) + name + File.separator;
            File file;
            if (shouldCreate) {
                file = new File(path);
                if (!file.exists() || !file.isDirectory())
                    file.mkdirs();
            } else {
                file = new File(path);
            }
            return file;
        }

        public static String getFilesSubPath(Context context, String subpath) {
            return getFilesRoot(context) + subpath;
        }

        public static void ensureFilesDir(Context context) {
            File file = new File(getFilesRoot(context));
            if (!file.exists() || !file.isDirectory())
                file.mkdirs();
        }

        /**
         * Uses a subfolder of the external cache directory, creating it if missing; when that
         * directory is null it falls back to the files root, which is not created here.
         */
        public static String getCacheRoot(Context context) {
            String root;
            File file = context.getExternalCacheDir();
            if (file != null) {
                root = file.getAbsolutePath() + File.separator + "mumu" + File.separator;
                file = new File(root);
                if (!file.exists() || !file.isDirectory())
                    file.mkdirs();
            } else {
                root = getFilesRoot(context);
            }
            return root;
        }

        /**
         * Unlike getCacheRoot this does not create the directory; it falls back to the cache root
         * when external files are unavailable.
         */
        public static String getExternalRoot(Context context) {
            String root;
            File file = context.getExternalFilesDir("");
            if (file != null) {
                root = file.getAbsolutePath() + File.separator + "mumu" + File.separator;
            } else {
                root = getCacheRoot(context);
            }
            return root;
        }

        /**
         * Like every root here it ends with a separator, so callers append names directly.
         */
        public static String getFilesRoot(Context context) {
            return context.getFilesDir().getAbsolutePath() + File.separator + "mumu" + File.separator;
        }

    }
}
