/*
 * Keeps device and advertising identifiers for the SDK, mostly in the "CORE_DEVICE"
 * SharedPreferences file with an in-memory map in front of it. Getters read through getCachedId,
 * which checks the map, falls back to preferences under a lock and caches only values that pass
 * isCacheableId. Setters go through setCachedId, which commits to preferences first and then
 * updates or clears the map entry; both share ID_CACHE_LOCK and keys built by getMemoryCacheKey. A
 * separate device ID lives in a hidden file on external storage, handled by readDeviceId and
 * saveDeviceId, and setSdkType changes the shared placeholder AdConstants.defaultIdValue that the
 * other methods compare against.
 */
package com.wellevia.framework.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.wellevia.framework.base.StringValidator;
import com.wellevia.framework.base.ad.AdConstants;
import com.wellevia.framework.base.device.OAIDSourceType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtils {
    /**
     * Keyed by getMemoryCacheKey and holds only values that passed isCacheableId, so placeholders
     * are re-read from preferences on every call.
     */
    private static final ConcurrentHashMap<String, String> ID_MEMORY_CACHE = new ConcurrentHashMap<String, String>();
    /**
     * Guards preference reads and writes together with map updates, so a getter cannot cache a
     * value that a concurrent setter is replacing.
     */
    private static final Object ID_CACHE_LOCK = new Object();
    /**
     * Held only in memory; it is null until setOAIDSource is called.
     */
    private static OAIDSourceType oaidSourceType;

    public static String getAdid(Context context) {
        return getCachedId(context, "CORE_ADID", AdConstants.defaultIdValue, true, true);
    }

    /**
     * Double-checked lookup: the map is read once without the lock and again inside it, so two
     * threads that miss at the same time do only one preference read. A placeholder result is
     * returned but not cached, so a value saved later by a setter is picked up.
     */
    private static String getCachedId(Context context, String key, String defaultValue, boolean normalize, boolean validate) {
        String cacheKey = getMemoryCacheKey(context, key);
        String value = ID_MEMORY_CACHE.get(cacheKey);
        if (value == null) {
            synchronized (ID_CACHE_LOCK) {
                value = ID_MEMORY_CACHE.get(cacheKey);
                if (value == null) {
                    value = context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE).getString(key, defaultValue);
                    if (normalize) {
                        value = normalizeCachedAdvertiseId(value);
                    }
                    if (isCacheableId(value, validate)) {
                        ID_MEMORY_CACHE.put(cacheKey, value);
                    }
                }
            }
        }
        return value;
    }

    public static String getCoreMiitErrorCode(Context context) {
        // Not memory-cached: this is read straight from preferences on each call.
        return context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE).getString("CORE_MIIT_ERROR_CODE", AdConstants.defaultIdValue);
    }

    /**
     * Returns null when storage is not mounted, when the write permission is not granted on API 23
     * and later, or on any exception. The directory is created if missing, but the file itself is
     * not.
     */
    public static File getDevicesDir(Context context) {
        File result = null;
        try {
            String sdState = Environment.getExternalStorageState();
            // Runtime permissions exist only from API 23, so older releases skip the check.
            if (sdState.equals(Environment.MEDIA_MOUNTED) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 || PackageManager.PERMISSION_GRANTED == context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"))) {
                File p = new File(Environment.getExternalStorageDirectory(), "SDK/.DEVICE");
                if (!p.exists()) {
                    p.mkdirs();
                }
                result = new File(p, ".device");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getMemoryCacheKey(Context context, String key) {
        // Device-protected and credential-encrypted contexts open different preference files, so
        // this tag keeps their cached values apart. For example, package "com.example.app" in a
        // credential context with key "CORE_ADID" gives "com.example.app:credential:CORE_ADID".
        boolean deviceProtectedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.isDeviceProtectedStorage();
        return context.getPackageName() + (deviceProtectedStorage ? ":device:" : ":credential:") + key;
    }

    public static String getMiitAAID(Context context) {
        return getCachedId(context, "CORE_MIIT_AAID", AdConstants.defaultIdValue, false, true);
    }

    public static String getMiitOAID(Context context) {
        String oaid = null;
        try {
            // The class is loaded by reflection, so there is no compile-time dependency on it; any
            // failure, including its absence, leaves oaid null.
            Class<?> clazz = Class.forName("com.wellevia.cloud.info.DeviceInfo");
            Method getOaidMethod = clazz.getMethod("getOaid", new Class[0]);
            oaid = (String) getOaidMethod.invoke(null, new Object[0]);
        } catch (Exception e) {
            // The reflected class may be absent; fall back to the cached value below.
        }
        // Null or invalid results become the placeholder, so the test below catches them as well
        // as empty strings.
        oaid = normalizeCachedAdvertiseId(oaid);
        if (TextUtils.isEmpty(oaid) || AdConstants.defaultIdValue.equals(oaid)) {
            oaid = getCachedId(context, "CORE_MIIT_OAID", AdConstants.defaultIdValue, true, true);
        }
        return oaid;
    }

    public static String getMiitVAID(Context context) {
        return getCachedId(context, "CORE_MIIT_VAID", AdConstants.defaultIdValue, false, true);
    }

    public static String getNdid(Context context) {
        // Uses an empty default with validation off, so the NDID is cached whenever it is
        // non-empty and not a placeholder, without consulting StringValidator.
        return getCachedId(context, "CORE_DEVICE_UUID_NEW", "", false, false);
    }

    public static OAIDSourceType getOAIDSource() {
        return oaidSourceType;
    }

    public static String getSdkType(Context context) {
        // Falls back to the game type when no type has been stored.
        return context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE).getString("SDK_TYPE", "SDK_TYPE_GAME");
    }

    /**
     * "NULL" is rejected explicitly alongside the current placeholder because setSdkType switches
     * the placeholder between "NULL" and an empty string. A value stored under the other setting
     * is therefore still not cached.
     */
    private static boolean isCacheableId(String value, boolean validate) {
        return !TextUtils.isEmpty(value)
                && !AdConstants.defaultIdValue.equals(value)
                && !"NULL".equals(value)
                && (!validate || !StringValidator.isInvalidString(value.trim()));
    }

    public static String readDeviceId(Context context) {
        String id = null;
        File deviceFile = getDevicesDir(context);
        // A missing file also reports length 0, so this check covers both absent and empty files.
        if (deviceFile == null || deviceFile.length() == 0) {
            return null;
        }
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(deviceFile), StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            int c = 0;
            // Reads one character at a time until read returns -1, so the whole file content,
            // including any trailing newline, becomes the ID.
            while ((c = in.read()) > -1) {
                builder.append((char) c);
            }
            id = builder.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Stays null if reading failed before the builder was converted.
        return id;
    }

    /**
     * Trims the value and maps null, or any text StringValidator rejects, to the current
     * placeholder. For example, " abc " becomes "abc" if the trimmed text passes the validator.
     */
    private static String normalizeCachedAdvertiseId(String value) {
        if (value == null) {
            return AdConstants.defaultIdValue;
        }
        String trimmed = value.trim();
        return StringValidator.isInvalidString(trimmed) ? AdConstants.defaultIdValue : trimmed;
    }

    public static void saveDeviceId(Context context, String id) {
        File deviceFile = getDevicesDir(context);
        if (deviceFile == null) {
            return;
        }
        try {
            // Overwrites any previous content; closing the writer flushes and closes the
            // underlying stream.
            FileOutputStream fout = new FileOutputStream(deviceFile);
            OutputStreamWriter writer = new OutputStreamWriter(fout, StandardCharsets.UTF_8);
            writer.write(id);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAdid(Context context, String adId) {
        setCachedId(context, "CORE_ADID", adId, true, true);
    }

    /**
     * The preference write uses commit, so it finishes synchronously inside the lock. The map
     * changes only after a successful commit, so it never holds a value the file lacks. The raw
     * value is stored, and only the cached copy is normalized.
     */
    private static void setCachedId(Context context, String key, String value, boolean normalize, boolean validate) {
        String cacheKey = getMemoryCacheKey(context, key);
        synchronized (ID_CACHE_LOCK) {
            boolean committed = context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE)
                    .edit()
                    .putString(key, value)
                    .commit();
            if (committed) {
                String cachedValue = normalize ? normalizeCachedAdvertiseId(value) : value;
                if (isCacheableId(cachedValue, validate)) {
                    ID_MEMORY_CACHE.put(cacheKey, cachedValue);
                } else {
                    // Drops the old cached value so getCachedId re-reads preferences instead of
                    // serving a stale ID.
                    ID_MEMORY_CACHE.remove(cacheKey);
                }
            }
        }
    }

    /**
     * commit writes synchronously; the annotation silences the lint warning that suggests apply.
     */
    @SuppressLint({"ApplySharedPref"})
    public static void setCoreMiitErrorCode(Context ctx, String errorCode) {
        ctx.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE)
                .edit()
                .putString("CORE_MIIT_ERROR_CODE", errorCode)
                .commit();
    }

    public static void setMiitAAID(Context context, String aaId) {
        setCachedId(context, "CORE_MIIT_AAID", aaId, false, true);
    }

    public static void setMiitOAID(Context context, String oaId) {
        setCachedId(context, "CORE_MIIT_OAID", oaId, true, true);
    }

    public static void setMiitVAID(Context context, String vaId) {
        setCachedId(context, "CORE_MIIT_VAID", vaId, false, true);
    }

    public static void setNdid(Context context, String ndid) {
        setCachedId(context, "CORE_DEVICE_UUID_NEW", ndid, false, false);
    }

    public static void setOAIDSource(OAIDSourceType type) {
        // Not persisted, so it is lost when the process ends.
        CacheUtils.oaidSourceType = type;
    }

    public static void setSdkType(Context context, String type) {
        // Changes the process-wide placeholder before saving the type. Any type other than
        // "SDK_TYPE_GAME", including null, gives an empty placeholder, which also changes what
        // normalizeCachedAdvertiseId and isCacheableId treat as unset.
        AdConstants.defaultIdValue = "SDK_TYPE_GAME".equals(type) ? "NULL" : "";
        context.getSharedPreferences("CORE_DEVICE", Context.MODE_PRIVATE)
                .edit()
                .putString("SDK_TYPE", type)
                .commit();
    }
}
