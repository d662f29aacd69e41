/*
 * Resolves a device identifier from a fixed chain of sources and returns it with a source label.
 * getDeviceUUIDResult only reads existing IDs. getDeviceUUIDV2Result adds cached ad IDs and a
 * random fallback, and it persists its pick so later lookups return it. getDfgaUdidResult tries
 * the OAID and caller-supplied IDs before that chain. The async variant waits for the
 * advertising-ID fetch before resolving.
 */
package com.wellevia.framework.base.device;

import android.content.Context;
import android.text.TextUtils;

import com.wellevia.framework.base.StringValidator;
import com.wellevia.framework.base.ad.AdConstants;
import com.wellevia.framework.base.ad.AdvertiseIdHandler;
import com.wellevia.framework.base.ad.AdvertiseIdListener;
import com.wellevia.framework.base.ad.BaseframeworkAccessType;
import com.wellevia.framework.base.log.SdkLog;
import com.wellevia.framework.base.utils.CacheUtils;

import java.lang.reflect.Method;
import java.util.UUID;

class DeviceUniqueIdManager {

    interface OnFetchDeviceIdCallback {
        void onResult(DeviceIdFetchResult result);
    }

    /**
     * The advertising-ID result is only logged. The ID passed to the callback comes from
     * getDeviceUUIDV2Result, run inside the listener.
     */
    static void getDeviceUUIDAsyncResult(final Context context, BaseframeworkAccessType baseframeworkAccessType, final OnFetchDeviceIdCallback onFetchDeviceIdCallback) {
        AdvertiseIdHandler.getInstance().getAdvertiseID(context, baseframeworkAccessType, new AdvertiseIdListener() {
            @Override
            public void onResult(AdvertiseIdResult result) {
                SdkLog.logStep("getOaidAsync", "result", result.toString());
                DeviceIdFetchResult deviceIdFetchResult = getDeviceUUIDV2Result(context);
                onFetchDeviceIdCallback.onResult(deviceIdFetchResult);
            }
        });
    }

    /**
     * Read-only lookup in order: the cloud SDK's getDid, the ndid cache, then readDeviceId. When
     * all are empty it returns a failure with an empty value.
     */
    static DeviceIdFetchResult getDeviceUUIDResult(Context context) {
        // 0. cloud
        String cloudDid = null;
        try {
            Method getDidMethod = Class.forName("com.wellevia.cloud.info.DeviceInfo").getMethod("getDid");
            // invoke(null) calls getDid as a static method. A missing class or method, a throw, or
            // a non-String result is swallowed, and the lookup moves on.
            cloudDid = (String) getDidMethod.invoke(null);
        } catch (Exception e) {
            // Cloud SDK not available or did not set the did, do nothing
        }
        if (!TextUtils.isEmpty(cloudDid)) {
            return DeviceIdFetchResult.direct(cloudDid, "cloud");
        }

        // 1. sp new
        String ndid = CacheUtils.getNdid(context);
        if (!TextUtils.isEmpty(ndid)) {
            return DeviceIdFetchResult.direct(ndid, "sp ndid");
        }

        // 2. sd new
        String sdNewNdid = CacheUtils.readDeviceId(context);
        if (!TextUtils.isEmpty(sdNewNdid)) {
            // Copies the value into the ndid cache, so the next lookup stops at step 1.
            CacheUtils.setNdid(context, sdNewNdid);
            return DeviceIdFetchResult.direct(sdNewNdid, "sd ndid");
        }

        return DeviceIdFetchResult.failure("none");
    }

    static DeviceIdFetchResult getDeviceUUIDV2Result(Context context) {
        DeviceIdFetchResult deviceIdFetchResult = getDeviceUUIDResult(context);
        if (deviceIdFetchResult.isSuccess()) {
            return deviceIdFetchResult;
        }

        // 3. pre adid
        String adid = CacheUtils.getAdid(context);

        // 4. pre oaid
        String oaid = CacheUtils.getMiitOAID(context);

        String source = "random";
        String newNdid;
        // Placeholder entries count as absent, and a cached adid wins over a cached OAID.
        if (!TextUtils.isEmpty(adid) && !AdConstants.PLACEHOLDER_VALUE.equals(adid)) {
            newNdid = adid;
            source = "sp adid";
        } else if (!TextUtils.isEmpty(oaid) && !AdConstants.PLACEHOLDER_VALUE.equals(oaid)) {
            newNdid = oaid;
            source = "sp oaid";
        } else {
            newNdid = "";
        }

        // 5. random
        if (StringValidator.isInvalidValue(newNdid)) {
            // Used when StringValidator rejects the chosen value: a random UUID with hyphens
            // removed, 32 hex characters.
            newNdid = UUID.randomUUID().toString().replace("-", "");
            source = "random";
        }

        // Writes the ID to both stores, so the next call returns it from getDeviceUUIDResult
        // labelled "sp ndid" instead of making a new one.
        saveDeviceIdIfNeeded(context, newNdid);
        return DeviceIdFetchResult.direct(newNdid, source);
    }

    /**
     * The OAID, adId or afId chosen here is returned without being stored, and a null argument
     * counts as empty.
     */
    static DeviceIdFetchResult getDfgaUdidResult(Context context, String adId, String afId) {
        // 0. oaid
        String oaid = CacheUtils.getMiitOAID(context);
        if (!TextUtils.isEmpty(oaid) && !AdConstants.PLACEHOLDER_VALUE.equals(oaid)) {
            return DeviceIdFetchResult.direct(oaid, "oaid");
        }

        // 1. adId
        if (!TextUtils.isEmpty(adId)) {
            return DeviceIdFetchResult.direct(adId, "adId");
        }

        // 2. afId
        if (!TextUtils.isEmpty(afId)) {
            return DeviceIdFetchResult.direct(afId, "afId");
        }

        // 3. generate
        return getDeviceUUIDV2Result(context);
    }

    private static void saveDeviceIdIfNeeded(Context context, String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        CacheUtils.saveDeviceId(context, deviceId);
        CacheUtils.setNdid(context, deviceId);
    }
}
