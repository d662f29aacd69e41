/*
 * Sends consent-dialog analytics events to DfgaPlatform under the fixed task id. init configures
 * the platform at most once per process through the sdkInitialized flag, and only while
 * FatigueTracker reports itself not initialized. Each report method builds a one-entry parameter
 * map and uploads a named event without checking whether init ran. The two data-collect hooks only
 * write a log line.
 */
package com.brimemex.userterm;

import android.content.Context;

import com.brimemex.fatigue.core.FatigueTracker;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum DfgaUserTermTracker {
    INSTANCE;

    private static final String LOG_TAG = "UserTermDfgaApi";
    private static final int TASK_ID = 12;
    private static final String VERSION = "6.3.0";
    /**
     * Set after the first configuration so later init calls skip setup; nothing resets it, and it
     * stays false whenever FatigueTracker was already initialized.
     */
    private boolean sdkInitialized;

    public void init(Context context, int gameId, int channelId) {
        // When FatigueTracker is initialized this whole block is skipped, so this class never
        // calls initAppInfo itself.
        if(!FatigueTracker.INSTANCE.isInitialized()) {
            if(!sdkInitialized) {
                DfgaConfig.Builder builder = new DfgaConfig.Builder()
                        .setTaskId(TASK_ID)
                        .setAppId(gameId)
                        .setChannelId(channelId)
                        .setTaskVersion(VERSION)
                        .setAccessType(AccessType.MAIN_LAND);

                DfgaConfig config = builder.build();
                // The application context is handed over rather than the context passed in, so an
                // activity given to init is not the one passed to the platform.
                DfgaPlatform.getInstance().initAppInfo(context.getApplicationContext(), config);
                sdkInitialized = true;
                Logger.debug(LOG_TAG, LOG_TAG + " SDK version: " + VERSION);
            }
        }
    }

    public void reportDisagreeClick(Context context, int days) {
        Map<String, String> params = new HashMap<>(1);
        // The day count is sent as decimal text under the key "page", e.g. days 3 becomes "3";
        // reportAgreeClick does the same.
        params.put("page", String.valueOf(days));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "clickUAPPTipsDisagreeButton", params);
    }

    public void reportAgreeClick(Context context, int days) {
        Map<String, String> params = new HashMap<>(1);
        params.put("page", String.valueOf(days));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "clickUAPPTipsAgreeButton", params);
    }

    public void reportTipsView(Context context) {
        Map<String, String> params = new HashMap<>(1);
        params.put("result", "success");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsView", params);
    }

    public void onDisableDataCollect(Context context) {
        // Only logs, at error level; the context is neither checked nor used, so the message
        // appears whatever value is passed.
        Logger.error(LOG_TAG, "disableDataCollect context is NULL!");
    }


    public void onEnableDataCollect(Context context) {
        // Same as onDisableDataCollect but at debug level; the context is unused.
        Logger.debug(LOG_TAG, "enableDataCollect context is NULL!");
    }

    public void reportSubpageView(Context context, String url) {
        Map<String, String> params = new HashMap<>(1);
        // The url is stored as given, and a null url is accepted by HashMap and uploaded as a null
        // value.
        params.put("url", url);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsSubpageView", params);
    }

    public void reportSubpageError(Context context, String url) {
        Map<String, String> params = new HashMap<>(1);
        params.put("url", url);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openUAPPTipsSubpageError", params);
    }

    public void reportSecondTipsView(Context context) {
        Map<String, String> params = new HashMap<>(1);
        params.put("result", "success");
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "openSecondUAPPTipsView", params);
    }
}
