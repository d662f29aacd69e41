/*
 * Static helpers over the identifiers cached in CacheUtils, plus legacy hardware-ID getters that
 * return an empty string. getExistDeviceUUID and getOldDeviceUUID also read the CORE_DEVICE
 * preferences file directly.
 */
package com.wellevia.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellevia.framework.base.utils.CacheUtils;

public class DeviceUtilsExtra {

    private static final String TAG = "--DeviceUtilsExtra--";

    public static String getCoreMiitErrorCode(Context context) {
        return CacheUtils.getCoreMiitErrorCode(context);
    }

    public static void setAdid(Context context, String adid) {
        CacheUtils.setAdid(context, adid);
    }

    public static String getMiitVAID(Context context) {
        return CacheUtils.getMiitVAID(context);
    }

    /**
     * This method always returns an empty string.
     */
    public static String getDeviceId(Context context) {
        return "";
    }

    /**
     * This method always returns an empty string.
     */
    public static String getImei(Context context) {
        return "";
    }

    /**
     * This method always returns an empty string.
     */
    public static String getAndroidId(Context context) {
        return "";
    }

    /**
     * This method always returns an empty string.
     */
    public static String getMacAddress(Context context) {
        return "";
    }

    /**
     * This method always returns an empty string.
     */
    public static String getSerialNumber() {
        return "";
    }

    /**
     * Never generates an ID. It returns the ndid cache, or the readDeviceId value copied into that
     * cache, and null when neither has one.
     */
    public static String getExistDeviceUUID(Context context) {
        String ndid = CacheUtils.getNdid(context);
        if (TextUtils.isEmpty(ndid)) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("CORE_DEVICE", 0);
            // When CORE_DEVICE_UUID_NEW exists, the empty ndid is returned as read, so the result
            // is empty or null rather than null, and readDeviceId is skipped.
            if (sharedPreferences.contains("CORE_DEVICE_UUID_NEW")) {
                return ndid;
            }
            ndid = CacheUtils.readDeviceId(context);
            if (!TextUtils.isEmpty(ndid)) {
                CacheUtils.setNdid(context, ndid);
            }
        }
        return TextUtils.isEmpty(ndid) ? null : ndid;
    }

    @Deprecated
    public static String getOldDeviceUUID(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("CORE_DEVICE", 0);
        String ndid = preferences.getString("CORE_DEVICE_UUID", null);
        // getDeviceUUID runs even when the legacy CORE_DEVICE_UUID value exists, and the legacy
        // value wins. Mode 0 above is Context.MODE_PRIVATE.
        String mNewDeviceUUID = DeviceUtils.getDeviceUUID(context);
        return ndid != null ? ndid : mNewDeviceUUID;
    }

}
