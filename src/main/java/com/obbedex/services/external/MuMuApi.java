/*
 * Public entry point of the SDK: a holder-based singleton that forwards every MuMuApiInterface
 * call unchanged to a MuMuApiProxy wrapping the MuMuApiImpl singleton. Beyond delegation it adds
 * two setters. One stores a channel string in SharedPreferences. The other writes client feature
 * values into the implementation's feature map and, when the proxy reports the shared library as
 * enabled, into the proxy's map too. Callers can obtain the object only through getInstance,
 * because the constructor is private.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.obbedex.services.bridge.MuMuApiProxy;
import com.obbedex.services.bridge.MuMuSharedClient;
import com.obbedex.services.core.MuMuApiImpl;

import java.util.HashMap;
import java.util.Map;

public class MuMuApi implements MuMuApiInterface {
    private static final String TAG = "MuMuApi";
    /**
     * Built once in the constructor; every interface method below passes its arguments straight
     * through to it.
     */
    private final MuMuApiProxy mMuMuApi;
    /**
     * Public constant for callers; nothing in this class reads it.
     */
    public static final String SETTING_VERSION = "3.2.44.2026010908(388) #98bd3be7";

    private MuMuApi() {
        Log.w(TAG, "MuMuApi: init");
        MuMuApiImpl instance = MuMuApiImpl.getInstance();
        mMuMuApi = new MuMuApiProxy(instance);
    }

    @Override
    public void init(Activity activity, @NonNull MuMuInitCallback callback) {
        mMuMuApi.init(activity, callback);
    }

    @Override
    public void splash(@NonNull Activity activity) {
        mMuMuApi.splash(activity);
    }


    @Override
    public void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback) {
        mMuMuApi.setMuMuGlobalEventCallback(callback);
    }

    @Override
    public void init(Activity activity, String version, String muMuGameCode, boolean isProduction, @NonNull MuMuInitCallback callback) {
        mMuMuApi.init(activity, version, muMuGameCode, isProduction, callback);
    }

    @Override
    public Map<String, String> clientFeature() {
        return mMuMuApi.clientFeature();
    }

    @Override
    public void login(Activity activity, @NonNull MuMuLoginCallback callback) {
        mMuMuApi.login(activity, callback);
    }

    @Override
    public void registerLoginCallback() {
        mMuMuApi.registerLoginCallback();
    }

    @Override
    public void pay(Activity activity, String totalCost, String passThroughInfo, String gameServer, String productId, String productName, String productDesc, String roleId, String roleLevel, @NonNull MuMuPayCallback callback) {
        mMuMuApi.pay(activity, totalCost, passThroughInfo, gameServer, productId, productName, productDesc, roleId, roleLevel, callback);
    }

    @Override
    public void logout(Activity activity) {
        mMuMuApi.logout(activity);
    }

    @Override
    public void exit() {
        mMuMuApi.exit();
    }

    @Override
    public void quit(Activity activity, @NonNull MuMuQuitCallback callback) {
        mMuMuApi.quit(activity, callback);
    }

    @Override
    public void setDebugMode(boolean enable) {
        mMuMuApi.setDebugMode(enable);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType category, String accountId, String roleId, long roleLevel, String roleName, String serverId, String serverName, String guildName, long vipLevel, long createTime, long onlineTime) {
        mMuMuApi.uploadGameEvent(activity, category, accountId, roleId, roleLevel, roleName, serverId, serverName, guildName, vipLevel, createTime, onlineTime);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType type, String eventId, String eventKey, String category, String action, String label) {
        mMuMuApi.uploadGameEvent(activity, type, eventId, eventKey, category, action, label);
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> event) {
        mMuMuApi.uploadGameEvent(activity, event);
    }

    @Override
    public void kill() {
        mMuMuApi.kill();
    }

    @Override
    public void setAllowWebViewPreload(boolean flag) {
        mMuMuApi.setAllowWebViewPreload(flag);
    }

    /**
     * The nested holder class loads on the first call, so the instance, and with it
     * MuMuApiImpl.getInstance, is created lazily; class initialization makes this thread-safe
     * without explicit locking.
     */
    public static MuMuApi getInstance() {
        return MuMuApiInstance.instance;
    }

    private static class MuMuApiInstance {
        private final static MuMuApi instance = new MuMuApi();
    }


    /**
     * Mode 0 is Context.MODE_PRIVATE. The write is applied asynchronously, and a null ctx throws
     * because nothing here catches it.
     */
    public static void setYofunChannel(Context ctx, String channel) {
        ctx.getSharedPreferences("yofun_sp", 0).edit().putString("yofun_mumu_channel", channel).apply();
    }

    /**
     * A null key is ignored, but a null value is still passed to put. The value always goes into
     * MuMuApiImpl's feature map, and also into the proxy's map when the proxy reports the shared
     * library as enabled.
     */
    public void setClientFeature(String key, String value) {
        if (key == null) {
            return;
        }
        try {
            // This key first toggles the shared-library flag: "1" enables it, and anything else,
            // null included, disables it. For example, ("enable_shared_library", "0") turns it off
            // and then stores "0" in the maps like any other key.
            if (key.equals("enable_shared_library")) {
                MuMuSharedClient.setEnableSharedLibraryOuter(value != null && value.equals("1"));

                MuMuApiImpl.getInstance().clientFeature().put(key, value);

                if (mMuMuApi.enableSharedLibrary()) {
                    mMuMuApi.clientFeature().put(key, value);
                }
            } else {
                MuMuApiImpl.getInstance().clientFeature().put(key, value);

                if (mMuMuApi.enableSharedLibrary()) {
                    mMuMuApi.clientFeature().put(key, value);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
