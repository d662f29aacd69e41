/*
 * Sends OneSDK analytics to DfgaPlatform under one fixed taskId. initDfgaInfo stores the
 * application context and pushes a task config built from OneSDKCore2's current appId and channel
 * id; onRestart rebuilds that config. logEvent and the network reporters share the stored context
 * and drop events while it is still null.
 */
package com.brimemex.onesdk.analytics;

import android.app.Activity;
import android.content.Context;

import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * 经 DfgaPlatform 上报 OneSDK 事件。任务配置取初始化后的 appId 与渠道 ID；
 * 配置之前的事件由 DfgaPlatform 排队。
 */
class DfgaAnalytics implements IDfgaAnalytics {

    private static final String TASK_VERSION = "4.7.9";

    private final int taskId;
    private Context context;

    DfgaAnalytics(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void initDfgaInfo(Activity activity, OnInitListener onInitListener) {
        // A null activity keeps the earlier context, which is null on the first call, yet the
        // config is still sent and the listener still fires.
        if (activity != null) {
            context = activity.getApplicationContext();
        }
        initAppInfo();
        if (onInitListener != null) {
            onInitListener.onInit();
        }
    }

    private void initAppInfo() {
        DfgaPlatform.getInstance().initAppInfo(context, new DfgaConfig.Builder()
                .setTaskId(taskId)
                .setAppId(OneSDKCore2.getInstance().getAppId())
                .setChannelId(OneSDKCore2.getInstance().getChannelId())
                .setTaskVersion(TASK_VERSION)
                .setAccessType(AccessType.MAIN_LAND)
                .build());
    }

    @Override
    public void logEvent(String eventId, Map<String, String> params) {
        if (context != null) {
            DfgaPlatform.getInstance().uploadEvent(context, taskId, eventId, params);
        }
    }

    /**
     * 游戏回到前台：按当前的 appId 与渠道重新配置任务
     */
    @Override
    public void onRestart() {
        initAppInfo();
    }

    @Override
    public void uploadOneNetCorrect(String requestUrl, String requestMsg, int requestCost, Map<String, String> params) {
        // Copies params so the caller's map is left unchanged, and url, msg and cost overwrite
        // keys of the same name. Example: params {k=v} with cost 120 sends netCorrect with k=v,
        // url, msg and cost=120.
        Map<String, String> map = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        map.put("url", requestUrl);
        map.put("msg", requestMsg);
        map.put("cost", String.valueOf(requestCost));
        logEvent("netCorrect", map);
    }

    @Override
    public void uploadOneNetError(String requestUrl, String requestMsg, String requestStatus, Map<String, String> params) {
        if (context != null) {
            // The literal "volley" and an empty string are passed unchanged with every error
            // report.
            DfgaPlatform.getInstance().uploadNetError(context, taskId, requestUrl, requestMsg, requestStatus,
                    "volley", "", params);
        }
    }
}
