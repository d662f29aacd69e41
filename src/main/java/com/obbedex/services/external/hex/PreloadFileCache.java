/*
 * Stores byte arrays as files in one directory. Each content file has a companion file holding the
 * expected byte count as a four-byte int. load returns data only when the content file's length
 * equals that count, so a partly written or truncated file counts as a miss. clearExpired deletes
 * any file older than a given age, whether it is a content or a companion file. All three public
 * methods do blocking disk IO and are marked for worker threads.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 预加载文件的本地简单缓存设置，仅支持简单的定时失效
 */
public class PreloadFileCache {

    // 缓存文件夹
    private final File dir;

    /* package */ PreloadFileCache(File dir) {
        this.dir = dir;
    }

    /**
     * The suffix is appended to the full content path, so the companion file sits in the same
     * directory, next to its content file.
     */
    private String sizeFileName(String contentFileName) {
        return contentFileName + "_size.txt";
    }

    /**
     * Keys are mapped by NetUtils.toFileName before being joined to the directory, so two keys
     * collide only if that mapping gives them the same name.
     */
    private String contentPath(String key) {
        return dir.getAbsolutePath() + File.separator + NetUtils.toFileName(key);
    }

    @WorkerThread
    private boolean isCacheValid(File contentFile, File sizeFile) {
        // If either file of the pair is missing, the entry is invalid and nothing is opened.
        if (contentFile.exists() && sizeFile.exists()) {
            int size = 0;
            long contentFileLength = 0L;
            boolean valid = false;

            DataInputStream dis = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(sizeFile);
                dis = new DataInputStream(fis);
                size = dis.readInt();
                contentFileLength = contentFile.length();
                // Example: save recorded 1024, but the content file now measures 512 bytes; valid
                // is false and load returns null.
                valid = (contentFileLength == size);

                Logger.debug("preload", "checkFileValid:" + valid + ",size:" + size + ",contentFileLength:" + contentFileLength + ",contentFile:" + contentFile.getAbsolutePath());
            } catch (IOException e) {
                // 读取失败视为无效
                valid = false;
            } finally {
                IoUtils.close(fis);
                IoUtils.close(dis);
            }
            return valid;
        }
        return false;
    }

    @WorkerThread
    public void clearExpired(long expire) {
        File[] files = dir.listFiles();
        if (files == null) {
            Logger.debug("preload", "empty dir,skipping" + dir);
            return;
        }

        // expire is in milliseconds because it is subtracted from currentTimeMillis. Example: with
        // expire 3600000, a file last modified two hours ago falls before the cutoff and is
        // deleted.
        long expireTime = System.currentTimeMillis() - expire;
        for (File file : files) {
            // Subdirectories are skipped. Content and companion files age separately, and losing
            // either one makes the entry invalid.
            if (file.isFile()) {
                long lastModified = file.lastModified();
                if (lastModified < expireTime) {
                    NetUtils.deleteFile(file);
                    Logger.debug("preload", "expire file:" + file.getAbsolutePath() + ",lastModified:" + lastModified + ",expireTime:" + expireTime + ",expire:" + expire);
                }
            }
        }
    }

    @WorkerThread
    public void save(String key, byte[] data) {
        String contentPath = contentPath(key);
        String sizePath = sizeFileName(contentPath);
        File contentFile = new File(contentPath);
        File sizeFile = new File(sizePath);

        // 删除旧数据
        NetUtils.deleteFile(contentFile);
        // Old files are removed first, so a failed write cannot leave a stale size that happens to
        // match stale content.
        NetUtils.deleteFile(sizeFile);

        FileOutputStream fos = null;
        DataOutputStream dos = null;
        FileOutputStream sizeFos = null;
        try {
            fos = new FileOutputStream(contentFile);
            fos.write(data);
            fos.flush();

            // The size file is written only after the content is flushed. If the process stops in
            // between, no size file exists and the entry reads as invalid.
            sizeFos = new FileOutputStream(sizeFile);
            dos = new DataOutputStream(sizeFos);
            dos.writeInt(data.length);
            dos.flush();

            Logger.debug("preload", "save into", contentPath, "check file", sizePath, "size:" + contentFile.length(), "content_size:" + data.length);
        } catch (Throwable e) {
            // Any Throwable lands here, including the NullPointerException from a null data array.
            // Both files are then removed, so no half-saved pair remains.
            Logger.error("preload", e);

            // 出现错误，删除本次数据
            NetUtils.deleteFile(contentFile);
            NetUtils.deleteFile(sizeFile);
        } finally {
            IoUtils.close(fos);
            IoUtils.close(dos);
            IoUtils.close(sizeFos);
        }
    }

    /**
     * Returns null when the entry is invalid or when reading fails; the error is only logged.
     */
    @Nullable
    @WorkerThread
    public byte[] load(String key) {
        String contentPath = contentPath(key);
        String sizePath = sizeFileName(contentPath);
        byte[] bytes = null;

        File contentFile = new File(contentPath);
        if (isCacheValid(contentFile, new File(sizePath))) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(contentFile);
                bytes = NetUtils.readStream(fis);
            } catch (Throwable e) {
                Logger.error("preload", e);
            } finally {
                IoUtils.close(fis);
            }
        }
        return bytes;
    }
}
