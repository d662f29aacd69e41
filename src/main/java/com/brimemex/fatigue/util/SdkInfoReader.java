/*
 * Reads the app id, app key, channel and service domain lists from the SDKInfoSyncAPI library,
 * guarding every call so the host can run without it. Each getter first checks for a null Context
 * and, through isSdkMissing, that the API class can be loaded. If either check fails or the call
 * throws, it returns a neutral value: 0, an empty string or null. Domain lists come from the
 * oneSdk group of the SDK config, and the single-domain getters return only the first entry.
 */
package com.brimemex.fatigue.util;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.sdkinfosync.SDKInfoSyncAPI;

public class SdkInfoReader {

    /**
     * Group name passed to getSDKParamArray; every domain getter reads from this group only, using
     * the key constants below.
     */
    private static final String ONE_SDK_GROUP = "oneSdk";
    private static final String CORE_DOMAIN_KEY = "coreDomain";
    private static final String FATIGUE_DOMAIN_KEY = "fatigueDomain";
    private static final String GMAPI_DOMAIN_KEY = "gmapiDomain";

    /**
     * Loaded by name in isSdkMissing, so the library's presence is tested before any getter
     * touches SDKInfoSyncAPI.
     */
    private static String SDK_INFO_CLASS_NAME = "com.wellevia.sdkinfosync.SDKInfoSyncAPI";

    public static int getAppId(Context ctx) {
        if (ctx == null || isSdkMissing()) {
            return 0;
        }
        int appId = 0;
        try {
            // The id arrives as a string. An empty string stays 0, and a non-numeric value throws
            // NumberFormatException, which is caught below and also yields 0.
            String id = SDKInfoSyncAPI.getAppId(ctx.getApplicationContext());
            Logger.info("[getAppId] appId=" + id);
            if (!TextUtils.isEmpty(id)) {
                appId = Integer.parseInt(id);
            }
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }
        return appId;
    }

    public static String getAppKey(Context ctx) {
        if (ctx == null || isSdkMissing()) {
            return "";
        }
        String appKey = "";
        try {
            appKey = SDKInfoSyncAPI.getAppKey(ctx.getApplicationContext());
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }

        return appKey;
    }

    public static String[] getCoreDomains(Context ctx) {
        if (ctx == null || isSdkMissing()){
            return null;
        }
        String[] coreDomain = null;
        try {
            coreDomain = SDKInfoSyncAPI.ConfigFile.getSDKParamArray(
                    ctx.getApplicationContext(), ONE_SDK_GROUP, CORE_DOMAIN_KEY);

            // An empty array is reported as null, so callers see a single "no domains" value
            // instead of two.
            if (coreDomain == null || coreDomain.length <= 0) {
                return null;
            }

            Logger.info(CORE_DOMAIN_KEY + "=" + coreDomain);
            return coreDomain;
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }

        return null;
    }

    /**
     * 获取one sdk 服务域名（coreDomain 的第一个）
     */
    public static String getCoreDomain(Context ctx) {
        if (ctx == null || isSdkMissing()) {
            return "";
        }
        String[] coreDomain = null;
        String extensionDomain = "";
        try {
            coreDomain = SDKInfoSyncAPI.ConfigFile.getSDKParamArray(
                    ctx.getApplicationContext(), ONE_SDK_GROUP, CORE_DOMAIN_KEY);

            // No configured domain gives the empty string; otherwise only element 0 is used, so
            // {"a.com","b.com"} yields "a.com".
            if (coreDomain == null || coreDomain.length <= 0) {
                return extensionDomain;
            }

            extensionDomain = coreDomain[0];
            Logger.info("extensionDomain=" + extensionDomain);
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }

        return extensionDomain;
    }

    /**
     * Needs no Context, so only the library check guards it.
     */
    public static String getUchannel() {
        if (isSdkMissing()) {
            return "";
        }
        String uChannel = "";
        try {
            uChannel = SDKInfoSyncAPI.getUchannel();
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }

        return uChannel;
    }

    public static String[] getFatigueDomains(Context ctx) {
        if (ctx == null || isSdkMissing()) {
            return null;
        }
        String[] fatigueDomain = null;
        try {
            fatigueDomain = SDKInfoSyncAPI.ConfigFile.getSDKParamArray(
                    ctx.getApplicationContext(), ONE_SDK_GROUP, FATIGUE_DOMAIN_KEY);

            if (fatigueDomain == null || fatigueDomain.length <= 0) {
                return null;
            }

            Logger.info(FATIGUE_DOMAIN_KEY + "=" + fatigueDomain );
            return fatigueDomain;
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }

        return null;
    }

    public static String getGmapiDomain(Context ctx) {
        if (ctx == null || isSdkMissing()) {
            return "";
        }
        String[] gmapiDomain = null;
        String defaultDomain = "";
        try {
            gmapiDomain = SDKInfoSyncAPI.ConfigFile.getSDKParamArray(
                    ctx.getApplicationContext(), ONE_SDK_GROUP, GMAPI_DOMAIN_KEY);
            // Same first-entry rule as getCoreDomain, applied to the gmapiDomain key.
            if (gmapiDomain == null || gmapiDomain.length <= 0) {
                return defaultDomain;
            }

            defaultDomain = gmapiDomain[0];
            Logger.info(GMAPI_DOMAIN_KEY + "=" + defaultDomain);
        } catch (Exception e) {
            Logger.error("exception=" + e.getMessage());
        }

        return defaultDomain;
    }

    /**
     * Runs Class.forName on every call, with no caching. Both Exception (such as
     * ClassNotFoundException) and Error (such as a linkage or initializer failure) count as
     * missing, so the getters never reach SDKInfoSyncAPI when it cannot load.
     */
    private static boolean isSdkMissing() {
        try {
            Class.forName(SDK_INFO_CLASS_NAME);
            return false;
        } catch (Exception e) {
            Logger.info("exception return");
            return true;
        } catch (Error e) {
            Logger.info("error return");
            return true;
        }
    }
}
