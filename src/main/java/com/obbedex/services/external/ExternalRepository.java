/*
 * Persists a single pre-release-service switch in a private SharedPreferences file and reads it
 * back; it also offers a lazily created singleton that the static methods never use. Both methods
 * use the same file and key, so a value stored by setPreReleaseServiceEnable is what
 * isUsingPreReleaseService later returns. Both methods log and swallow any exception instead of
 * throwing.
 */
package com.obbedex.services.external;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.Logger;

public class ExternalRepository {
    private static final String SETTING_PRE_RELEASE_SERVICE = "setting_pre_release_service";

    private final static String SETTING_FILE = "mumu_sdk_setting";

    /**
     * Volatile so the double-checked locking in getInstances hands other threads a fully built
     * instance.
     */
    private static volatile ExternalRepository repository = null;

    private ExternalRepository() {

    }

    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }
        return repository;
    }

    /**
     * A null context falls back to the application object from MuMuApiImpl. Any exception while
     * opening or reading the preferences is logged and reported as false, so callers then see the
     * switch as off.
     */
    public static boolean isUsingPreReleaseService(Context context) {
        try {
            SharedPreferences sharedPreferences;
            if (context == null) {
                Logger.debug(new Object[]{"isUsingPreReleaseService :context == null"});
                sharedPreferences = MuMuApiImpl.getApplication().getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            } else {
                Logger.debug(new Object[]{"isUsingPreReleaseService :context != null"});
                sharedPreferences = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            }

            // Defaults to false when the key was never written.
            boolean result = sharedPreferences.getBoolean(SETTING_PRE_RELEASE_SERVICE, false);
            Logger.debug(new Object[]{"isUsingPreReleaseService return :" + result});
            return result;
        } catch (Exception e) {
            Logger.error(new Object[]{"isUsingPreReleaseService:" + e.getMessage()});
            return false;
        }
    }

    /**
     * There is no fallback here: a null context raises a NullPointerException, which is caught and
     * logged, and nothing is stored. apply() updates memory at once and writes to disk in the
     * background.
     */
    public static void setPreReleaseServiceEnable(Context context, boolean flag) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE);
            sharedPreferences.edit().putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            Logger.debug(new Object[]{"setPreReleaseServiceEnable:  flag = " + flag});
        } catch (Exception e) {
            Logger.error(new Object[]{"setPreReleaseServiceEnable:" + e.getMessage()});
        }
    }
}
