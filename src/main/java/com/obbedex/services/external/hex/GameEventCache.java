/*
 * Saves batches of game event data as encrypted files and later posts them as JSON to reportUrl. A
 * caller creates an instance, attaches a map with fromData and calls save, which writes the
 * instance as a SealedObject through a CipherOutputStream to a file named after its cacheId.
 * upload, run off the main thread, lists that directory, loads each file older than five seconds
 * back into an instance, posts it, and deletes the file only when the server replies OK. Both
 * directions take their ciphers from CipherFactory, so save and loadFromFile depend on it giving
 * matching ciphers.
 */
package com.obbedex.services.external.hex;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;

import org.json.JSONObject;

public class GameEventCache implements Serializable {

    /** Where the events are posted; it can point at a stand-in on this machine. */
    public static String reportUrl = "https://event-report.example";

    /**
     * Also the cache file name; loadFromFile accepts a file only when its name matches the id
     * stored inside it.
     */
    private String cacheId;
    /**
     * Event payload that is sent as JSON; a loaded file with a null or empty map is rejected.
     */
    private HashMap<String, Object> data;

    GameEventCache() {
        // Millisecond time followed by a zero-padded random number from 0 to 999998, e.g.
        // 1234567890123 and 42 give 1234567890123000042; isStale reads back the first 13 digits.
        this.cacheId = System.currentTimeMillis() + String.format(Locale.CHINA, "%06d",
                new Random().nextInt(999999));
    }

    private String toJson() {
        // Every value in the map must be something JSONObject can write.
        return new JSONObject(data).toString();
    }

    @NonNull
    private static List<GameEventCache> listCacheFiles(String storage) {
        List<GameEventCache> cacheList = new ArrayList<>();
        File dir = new File(storage);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                // Newer files are left for a later upload, so a file that save may still be
                // writing is not read half-finished.
                if (isStale(file.getName())) {
                    GameEventCache cache = new GameEventCache();
                    // A file that fails to load is skipped and stays on disk, unless loadFromFile
                    // deleted it.
                    if (cache.loadFromFile(file.getAbsolutePath())) {
                        cacheList.add(cache);
                    }
                }
            }
        }
        return cacheList;
    }

    // The file name starts with a 13-digit millisecond timestamp; files older than 5 seconds are stale
    private static boolean isStale(String fileName) {
        // A name shorter than 13 characters or with a non-numeric prefix is never stale and so is
        // never uploaded; e.g. a prefix of 1000 read at 7000 gives 6000, which is over 5000, so
        // the file is stale.
        if (!TextUtils.isEmpty(fileName) && fileName.length() >= 13) {
            try {
                long ts = Long.parseLong(fileName.substring(0, 13));
                return System.currentTimeMillis() - ts > 5000;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    private static void uploadAndDelete(GameEventCache gameEventCache, String storage) {
        OutputStream os = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        String cacheJson = gameEventCache.toJson();
        Logger.log("game event upload:" + cacheJson);
        try {
            URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading each wait up to five seconds before failing.
            connection.setReadTimeout(5000);
            connection.setConnectTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            os = connection.getOutputStream();
            os.write(cacheJson.getBytes("UTF-8"));
            os.flush();
            if (connection.getResponseCode() >= 200) {
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                // The file is deleted only when the whole body is OK, ignoring case; any other
                // reply keeps it for the next upload.
                if ("OK".equalsIgnoreCase(sb.toString())) {
                    if (!gameEventCache.deleteCacheFile(storage)) {
                        Logger.log("game event cache delete fail");
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the file stays, so the same events are sent again on a later upload.
            Logger.log(e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignore) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private boolean deleteCacheFile(String storage) {
        // The path is rebuilt from cacheId, which loadFromFile has already matched against the
        // file name.
        File cacheFile = new File(cacheFilePath(storage));
        if (cacheFile.exists() && cacheFile.isFile()) {
            return cacheFile.delete();
        }
        return false;
    }

    private boolean loadFromFile(String fileName) {
        File cacheFile = new File(fileName);
        if (!cacheFile.exists() || !cacheFile.isFile()) {
            return false;
        }
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        CipherInputStream cis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(cacheFile);
            bis = new BufferedInputStream(fis);
            // The contents are encrypted twice, by the stream and by the SealedObject, so reading
            // unwraps both layers, each with its own getCipher(false) cipher.
            Cipher cipher = CipherFactory.getCipher(false);
            cis = new CipherInputStream(bis, cipher);
            ois = new ObjectInputStream(cis);
            SealedObject sealedObject = (SealedObject) ois.readObject();
            GameEventCache decryptObject = (GameEventCache) sealedObject.getObject(CipherFactory.getCipher(false));

            // A file whose name differs from the id stored inside it, for example one that was
            // renamed, is rejected.
            if (decryptObject != null && cacheFile.getName().equalsIgnoreCase(decryptObject.cacheId)) {
                if (decryptObject.data != null && !decryptObject.data.isEmpty()) {
                    // The loaded state is copied into this instance, which listCacheFiles created
                    // empty.
                    cacheId = decryptObject.cacheId;
                    data = decryptObject.data;
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            CommonUtils.ignoreException(e);
        } catch (ClassNotFoundException e) {
            // A file holding an unknown class is deleted so it is not read again; other failures
            // leave the file in place.
            cacheFile.delete();
            CommonUtils.ignoreException(e);
        } catch (Exception e) {
            CommonUtils.ignoreException(e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignore) {
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ignore) {
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ignore) {
                }
            }
            if (cis != null) {
                try {
                    cis.close();
                } catch (IOException ignore) {
                }
            }
        }
        // Reached only after one of the caught exceptions.
        return false;
    }

    private String cacheFilePath(String storage) {
        return storage + File.separator + cacheId;
    }

    /**
     * Keeps the caller's map itself and returns this, so creating, filling and saving can be
     * chained.
     */
    GameEventCache fromData(HashMap<String, Object> data) {
        this.data = data;
        return this;
    }

    void save(String storage) {
        File dir = new File(storage);
        // If the directory cannot be created, nothing is saved and no error is reported.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        File file = new File(cacheFilePath(storage));
        // A file left from an earlier save with the same id is replaced.
        if (file.isFile()) {
            file.delete();
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        CipherOutputStream cos = null;
        ObjectOutputStream oos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            Cipher cipher = CipherFactory.getCipher(true);
            // Sealing serializes this whole object, so every value in data must be Serializable or
            // the save fails.
            SealedObject sealedObject = new SealedObject(this, cipher);
            cos = new CipherOutputStream(bos, cipher);
            oos = new ObjectOutputStream(cos);
            oos.writeObject(sealedObject);
        } catch (IOException e) {
            CommonUtils.ignoreException(e);
            // A partly written file is removed so listCacheFiles never picks it up.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            CommonUtils.ignoreException(e);
        } finally {
            if (cos != null) {
                try {
                    cos.close();
                } catch (IOException ignore) {
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ignore) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    @WorkerThread
    public static void upload(String storage) {
        Logger.log("game event : do upload");
        List<GameEventCache> caches = listCacheFiles(storage);
        if (!caches.isEmpty()) {
            for (GameEventCache cache : caches) {
                uploadAndDelete(cache, storage);
            }
        }
    }
}
