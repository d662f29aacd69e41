/*
 * Singleton that reports fatigue SDK events to the DfgaPlatform service. init must run first: it
 * builds a DfgaConfig from task id 12, the given app and channel ids and the version string, then
 * hands it to the platform with the application context. Each upload method packs its arguments
 * into a string map and sends it under a fixed event name and the same task id. init sets the
 * initialized flag, but the upload methods never check it.
 */
package com.brimemex.fatigue.core;

import android.content.Context;

import com.brimemex.fatigue.util.Logger;
import com.wellevia.dfga.sdk.AccessType;
import com.wellevia.dfga.sdk.DfgaConfig;
import com.wellevia.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public enum FatigueTracker {
    INSTANCE;

    /**
     * Passed both to the config and to every upload, which ties all events to one task.
     */
    private final static int TASK_ID = 12;

    private boolean initialized;

    public void init(Context context, int appId, int channel) {
        // Set before the platform call, so it reads true even if that call throws.
        initialized = true;
        // The same version literal is also passed to setTaskVersion, so both places must change
        // together.
        Logger.log("FatiguePlatform", "Fatigue SDK version: 6.3.0");
        DfgaConfig dfgaConfig = new DfgaConfig.Builder()
                .setTaskId(TASK_ID)
                .setAppId(appId)
                .setChannelId(channel)
                .setTaskVersion("6.3.0")
                .setAccessType(AccessType.MAIN_LAND)
                .build();
        // Passing the application context, rather than the caller's own, means an Activity
        // argument is never handed to the platform.
        DfgaPlatform.getInstance().initAppInfo(context.getApplicationContext(), dfgaConfig);
    }


    public void uploadRoleLogout(Context context, String player, int serverId, String role) {
        Map<String, String> map = new HashMap<>(3);
        map.put("uid", player);
        map.put("serverid", String.valueOf(serverId));
        map.put("roleid", role);

        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueRoleLogout", map);
    }

    public void uploadTimerStart(Context context, String player, int serverId, String role, int interval) {
        Map<String, String> map = new HashMap<>(5);
        map.put("uid", player);
        map.put("serverid", String.valueOf(serverId));
        map.put("roleid", role);
        // Start and stop share the FatigueTimer event name; status 1 here and 0 in uploadTimerStop
        // is what separates them.
        map.put("status", String.valueOf(1));
        map.put("interval", String.valueOf(interval));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueTimer", map);
    }


    public void uploadInitSdk(Context context) {
        HashMap<String, String> map = new HashMap<>(1);
        // An empty map, so the event carries only its name and the task id.
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueInitSDK", map);
    }

    public void uploadRoleLogin(Context context, String player, int serverId, String role) {
        Map<String, String> map = new HashMap<>(3);
        map.put("uid", player);
        map.put("serverid", String.valueOf(serverId));
        map.put("roleid", role);

        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueRoleLogin", map);
    }

    public void uploadNotify(Context context, String player, int serverId, String role, int bannedType, String bannedReason,
                             int realUser, int accountType) {
        Map<String, String> map = new HashMap<>(7);
        map.put("uid", player);
        map.put("serverid", String.valueOf(serverId));
        map.put("roleid", role);
        map.put("bannedType", String.valueOf(bannedType));
        map.put("bannedReason", bannedReason);
        map.put("realUser", String.valueOf(realUser));
        map.put("accountType", String.valueOf(accountType));

        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueNotify", map);
    }

    public void uploadTimerStop(Context context, String player, int serverId, String role, int interval) {
        Map<String, String> map = new HashMap<>(5);
        map.put("uid", player);
        map.put("serverid", String.valueOf(serverId));
        map.put("roleid", role);
        map.put("status", String.valueOf(0));
        map.put("interval", String.valueOf(interval));
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueTimer", map);
    }

    public void uploadNetError(Context context, String uid, String serverId, String roleId, int statusCode, int code, String request, String error) {
        // 防沉迷服务器情况上报
        Map<String, String> map = new HashMap<>(5);
        map.put("uid", uid);
        map.put("serverid", serverId);
        map.put("roleid", roleId);

        // The map is passed here while it holds only the three ids; url and error are put in
        // afterwards, for the FatigueNetworkError event.
        DfgaPlatform.getInstance().uploadNetError(context, TASK_ID,
                request, String.valueOf(statusCode), String.valueOf(code), "volley",
                "", map);

        map.put("url", request);
        map.put("error", error);
        DfgaPlatform.getInstance().uploadEvent(context, TASK_ID, "FatigueNetworkError", map);
    }

    public boolean isInitialized() {
        return initialized;
    }
}
