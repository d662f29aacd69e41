/*
 * Defines the SDK's public operations: initialization, login, payment, logout, quit and exit,
 * debug and WebView preload switches, and game event upload. MuMuApi implements every method by
 * forwarding it to its proxy.
 */
package com.obbedex.services.external;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public interface MuMuApiInterface {

    void init(Activity activity, @NonNull MuMuInitCallback callback);

    void splash(@NonNull Activity activity);

    void setMuMuGlobalEventCallback(@Nullable MuMuGlobalEventCallback callback);

    /**
     * Overload that takes a version, a game code and a production flag in addition to the activity
     * and callback.
     */
    void init(Activity activity, String version, String muMuGameCode, boolean isProduction, @NonNull MuMuInitCallback callback);

    Map<String, String> clientFeature();

    void login(Activity activity, @NonNull MuMuLoginCallback callback);

    void registerLoginCallback();

    /**
     * Every order field, including the amount and the role level, is passed as a String.
     */
    void pay(Activity activity, String totalCost, String passThroughInfo, String gameServer, String productId, String productName, String productDesc, String roleId, String roleLevel, @NonNull MuMuPayCallback callback);

    void logout(Activity activity);

    void exit();

    void quit(Activity activity, @NonNull MuMuQuitCallback callback);

    void setDebugMode(boolean enable);

    /**
     * Three overloads: one with role and server details plus numeric levels and times, one with
     * tracking identifiers, and one taking a free-form map.
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType category, String accountId, String roleId, long roleLevel, String roleName, String serverId, String serverName, String guildName, long vipLevel, long createTime, long onlineTime);

    void uploadGameEvent(Activity activity, MuMuGameEventType type, String eventId, String eventKey, String category, String action, String label);

    void uploadGameEvent(Activity activity, HashMap<String, Object> event);

    void kill();

    void setAllowWebViewPreload(boolean flag);
}
