/*
 * Both methods answer at once on the caller's thread, with no network call. getCertifyInfo always
 * reports type 0, and setCertifyIntent always reports -1 whatever channelId is; channelId is only
 * logged.
 */
package com.brimemex.fatigue.certify.util;

import com.brimemex.fatigue.certify.open.IGetCertifyInfoCallback;
import com.brimemex.fatigue.certify.open.ISetCertifyIntentCallback;
import com.brimemex.fatigue.util.Logger;

/**
 * 渠道实名：实名由渠道SDK负责。本包没有渠道实名接口，查询按未实名返回，拉起实名返回失败。
 */
public class CertifyUtil {

    public static void getCertifyInfo(IGetCertifyInfoCallback callback) {
        Logger.info("FatiguePlatform", "CertifyUtil getCertifyInfo channel certify unavailable");
        callback.getCertifyInfo(0, "用户未实名");
    }

    public static void setCertifyIntent(int channelId, ISetCertifyIntentCallback callback) {
        Logger.info("FatiguePlatform", "CertifyUtil setCertifyIntent channel certify unavailable channelId=" + channelId);
        callback.onCertifyResult(-1, "渠道未提供实名认证");
    }
}
