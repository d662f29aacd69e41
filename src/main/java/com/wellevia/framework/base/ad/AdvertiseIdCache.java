/*
 * Stores a successful, valid advertising ID through CacheUtils, choosing the cache slot by access
 * type.
 */
package com.wellevia.framework.base.ad;

import android.content.Context;

import com.wellevia.framework.base.utils.CacheUtils;

/**
 * 把获取结果写入缓存。失败结果也会传进来，只有成功且合法的 ID 才会写入。
 */
public final class AdvertiseIdCache {

    private AdvertiseIdCache() {
    }

    public static void commit(Context context, BaseframeworkAccessType accessType,
                              AdvertiseIdListener.AdvertiseIdResult result) {
        if (context == null || result == null || !result.isSuccess()
                || !isValidId(result.getAdvertiseID())) {
            return;
        }
        // The ID is trimmed before it is stored, so surrounding whitespace is never saved.
        String id = result.getAdvertiseID().trim();
        // Only OVERSEA goes to the ADID slot. APP, MAIN_LAND and a null type are all stored as the
        // MIIT OAID, because OVERSEA.equals(null) is false.
        if (BaseframeworkAccessType.OVERSEA.equals(accessType)) {
            CacheUtils.setAdid(context, id);
        } else {
            CacheUtils.setMiitOAID(context, id);
        }
    }

    public static boolean isValidId(String id) {
        return OaidValidator.isValid(id);
    }
}
