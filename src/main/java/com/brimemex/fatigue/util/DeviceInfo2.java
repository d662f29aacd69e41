/*
 * Static helpers that report device and app facts: the model string, the OS release, the app's
 * version code and name (read from PackageManager and kept in static fields), screen orientation,
 * device identifiers from DeviceUtils, and whether a Context is a live Activity. Identifier and
 * version lookups catch their failures, print the stack trace and return an empty string or the
 * stored default instead of throwing. Callers must therefore treat "" or 1 as unknown.
 */
package com.brimemex.fatigue.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.wellevia.framework.base.device.DeviceUtils;

public class DeviceInfo2 {


    /**
     * 1 is both the default and the not-yet-read marker. While it stays 1, every getVersionCode
     * call asks PackageManager again, whether the lookup failed or the package's own code really
     * is 1.
     */
    private static int cachedVersionCode = 1;
    /**
     * Empty means not yet read. A null versionName is stored as empty, so it is queried again on
     * every call.
     */
    private static String cachedVersionName = "";

    public static String getDeviceModel() {
        // Spaces are removed, so "Pixel 7 Pro" becomes "Pixel7Pro". A null model yields "unknown".
        String model = Build.MODEL;
        return model != null ? model.replaceAll(" ", "") : "unknown";
    }

    public static String getModelName(){
    	return getDeviceModel();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getVersionCode(Context context) {
        if (cachedVersionCode == 1) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                cachedVersionCode = info.versionCode;
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedVersionCode ;
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(cachedVersionName)) {
            PackageManager manager = context.getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(
                        context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                String version = info.versionName;
                if(version == null){
                    cachedVersionName = "";
                }else{
                    cachedVersionName = info.versionName;
                }
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedVersionName;
    }

    public static boolean isPortrait(Context c){
        return c.getResources().getConfiguration().orientation  ==   Configuration.ORIENTATION_PORTRAIT;
    }



    public static String getDeviceUuid(Context context) {
        String uuid = "";
        try {
            // The older getDeviceUUID is tried only when the v2 call throws an Error. An Exception
            // from v2 leaves the result empty.
            uuid = DeviceUtils.getDeviceUUID_v2(context);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            try {
                uuid = DeviceUtils.getDeviceUUID(context);
            } catch (Exception e1) {
                e1.printStackTrace();
            } catch (Error e2) {
                e2.printStackTrace();
            }
        }
        return uuid;
    }

    public static String getDfgaUdid(Context context) {
        String jsonId = "";
        try {
            // Any exception from DeviceUtils yields an empty string instead of propagating;
            // getMiitOaid follows the same pattern.
            jsonId = DeviceUtils.getDfgaUdid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonId;
    }

    public static String getMiitOaid(Context context) {
        String MiitOaid = "";
        try {
            MiitOaid = DeviceUtils.getMiitOAID(context);
        } catch (Exception e){
            e.printStackTrace();
        }
        return MiitOaid;
    }

    /**
     * Returns true only for a non-null Activity that is not finishing. Each rejected case logs its
     * reason under the given tag.
     */
    public static boolean isActivityValid(String tag, Context context) {
        boolean ret = false;
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    ret = true;
                } else {
                    Logger.error(tag, "isActivityInvalid " + context.getClass().getName() + " is finishing!!!");
                }
            } else {
                Logger.error(tag, "isActivityInvalid " + context.getClass().getName() + " is Not Activity!!!");
            }
        } else {
            Logger.error(tag, "isActivityInvalid context is NULL!!!");
        }

        return ret;
    }

}
