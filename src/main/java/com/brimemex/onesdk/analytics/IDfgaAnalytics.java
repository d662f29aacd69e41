/*
 * Declares the package-private contract for OneSDK's internal reporting: start-up with a
 * completion listener, events keyed by id, a restart notice, and success or failure reports for
 * network requests.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;

import java.util.Map;

/**
 * OneSDK 内部统计的上报接口
 */
interface IDfgaAnalytics {

    interface OnInitListener {
        void onInit();
    }

    void initDfgaInfo(Activity activity, OnInitListener onInitListener);

    void logEvent(String eventId, Map<String, String> params);

    void onRestart();

    void uploadOneNetCorrect(String requestUrl, String requestMsg, int requestCost, Map<String, String> params);

    void uploadOneNetError(String requestUrl, String requestMsg, String requestStatus, Map<String, String> params);
}
