/*
 * Public entry point for device-ID lookups. Each getter logs the call, delegates to
 * DeviceUniqueIdManager, and logs the source and a masked value through logResult. Callers get
 * only the ID string. The deprecated overloads adapt MiitSDKListener to the callback form, and the
 * OAID and VAID getters read cached values directly.
 */
package com.wellevia.framework.base.device;

import android.content.Context;

import com.wellevia.framework.base.ad.BaseframeworkAccessType;
import com.wellevia.framework.base.log.LogMessages;
import com.wellevia.framework.base.log.SdkLog;
import com.wellevia.framework.base.utils.CacheUtils;

public final class DeviceUtils {

    public interface OnGetDeviceUUIDCallback {
        void onResult(String deviceId);
    }

    /**
     * Kept for existing callers but does nothing.
     */
    @Deprecated
    public static void setSdkType(Context context, String sdkType) {
    }

    public static void setDebug(boolean isDebug) {
        SdkLog.setEnabled(isDebug);
    }

    /**
     * Only reads existing IDs, so it returns an empty string when none is stored, unlike
     * getDeviceUUID_v2, which generates and saves one.
     */
    public static String getDeviceUUID(Context context) {
        SdkLog.logCall("getDeviceUUID", new String[0]);
        DeviceIdFetchResult result = DeviceUniqueIdManager.getDeviceUUIDResult(context);
        logResult("getDeviceUUID", result);
        return result.getValue();
    }

    public static void getDeviceUUID(Context context, final BaseframeworkAccessType baseframeworkAccessType, final OnGetDeviceUUIDCallback onGetDeviceUUIDCallback) {
        // name() is called on the access type here, so it must not be null.
        final String logAccessType = baseframeworkAccessType.name();
        SdkLog.logCall("getDeviceUUIDAsync", new String[]{"accessType", baseframeworkAccessType.name()});
        DeviceUniqueIdManager.getDeviceUUIDAsyncResult(context, baseframeworkAccessType, new DeviceUniqueIdManager.OnFetchDeviceIdCallback() {
            @Override
            public void onResult(DeviceIdFetchResult result) {
                logResult("getDeviceUUIDAsync", result, "accessType", logAccessType);
                onGetDeviceUUIDCallback.onResult(result.getValue());
            }
        });
    }

    /**
     * Defaults the access type to MAIN_LAND.
     */
    @Deprecated
    public static void getDeviceUUID(Context context, final MiitSDKListener miitSDKListener) {
        getDeviceUUID(context, BaseframeworkAccessType.MAIN_LAND, new OnGetDeviceUUIDCallback() {
            @Override
            public void onResult(String deviceId) {
                miitSDKListener.onMiitSDKFinishValidation(deviceId);
            }
        });
    }

    @Deprecated
    public static void getDeviceUUID(Context context, BaseframeworkAccessType baseframeworkAccessType, final MiitSDKListener miitSDKListener) {
        getDeviceUUID(context, baseframeworkAccessType, new OnGetDeviceUUIDCallback() {
            @Override
            public void onResult(String deviceId) {
                miitSDKListener.onMiitSDKFinishValidation(deviceId);
            }
        });
    }

    /**
     * With both IDs null, the chain goes from the cached OAID straight to the generating lookup
     * used by getDeviceUUID_v2.
     */
    public static String getDfgaUdid(Context context){
        return getDfgaUdid(context, null, null);
    }

    public static String getDfgaUdid(Context context, String adId, String afId) {
        SdkLog.logCall("getDfgaUdid", new String[0]);
        DeviceIdFetchResult result = DeviceUniqueIdManager.getDfgaUdidResult(context, adId, afId);
        logResult("getDfgaUdid", result);
        return result.getValue();
    }

    /**
     * May create and persist a random ID when no stored or cached one exists.
     */
    public static String getDeviceUUID_v2(Context context) {
        SdkLog.logCall("getDeviceUUID_v2", new String[0]);
        DeviceIdFetchResult result = DeviceUniqueIdManager.getDeviceUUIDV2Result(context);
        logResult("getDeviceUUID_v2", result);
        return result.getValue();
    }

    @Deprecated
    public static String getMiitOAID(Context context) {
        return getOAID(context);
    }

    /**
     * Returns the cached OAID only; no fetch is started.
     */
    public static String getOAID(Context context) {
        return CacheUtils.getMiitOAID(context);
    }

    public static String getVAID(Context context) {
        return CacheUtils.getMiitVAID(context);
    }

    public static void setOAIDSource(OAIDSourceType sourceType) {
        SdkLog.logCall("setOAIDSource", new String[]{"sourceType", sourceType.name()});
        CacheUtils.setOAIDSource(sourceType);
    }

    /**
     * Logs the caller's fields followed by the source and masked value. A null result logs a
     * failure with source "none".
     */
    private static void logResult(String operation, DeviceIdFetchResult result, String... fields) {
        if (result == null) {
            SdkLog.logResult(operation, false, new String[]{"source", "none"});
            return;
        }
        // Four extra slots hold the source and masked-value pairs. For example, fields
        // {accessType, MAIN_LAND} give six entries: accessType, MAIN_LAND, source, sp ndid, value,
        // and the masked ID.
        String[] logFields = new String[(fields == null ? 0 : fields.length) + 4];
        int index = 0;
        if (fields != null) {
            System.arraycopy(fields, 0, logFields, 0, fields.length);
            index = fields.length;
        }
        logFields[index++] = "source";
        logFields[index++] = result.getSource();
        logFields[index++] = "value";
        logFields[index] = LogMessages.mask(result.getValue());
        SdkLog.logResult(operation, result.isSuccess(), logFields);
    }
}
