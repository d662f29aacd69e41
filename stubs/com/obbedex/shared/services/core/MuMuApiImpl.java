// Stand-in for the host's optional shared library (com.obbedex.shared), which a host app may ship
// with a newer build of this SDK. This stand-in answers "not enabled": isEnableSharedLibraryInner
// is false and every other call throws, so the SDK's proxies always take the local route.
package com.obbedex.shared.services.core;

import android.app.Activity;

import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuGlobalEventCallback;
import com.obbedex.shared.services.external.MuMuInitCallback;
import com.obbedex.shared.services.external.MuMuLoginCallback;
import com.obbedex.shared.services.external.MuMuPayCallback;
import com.obbedex.shared.services.external.MuMuQuitCallback;

import java.util.HashMap;
import java.util.Map;

public class MuMuApiImpl {
    private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();

    public static MuMuApiImpl getInstance() {
        return INSTANCE;
    }

    /**
     * The shared library is never enabled here.
     */
    public boolean isEnableSharedLibraryInner(Activity activity, int minorVersion, String moduleTag) {
        return false;
    }

    public void init(Activity activity, MuMuInitCallback callback) {
        throw notEnabled();
    }

    public void init(Activity activity, String appId, String appKey, boolean debug, MuMuInitCallback callback) {
        throw notEnabled();
    }

    public void login(Activity activity, MuMuLoginCallback callback) {
        throw notEnabled();
    }

    public void logout(Activity activity) {
        throw notEnabled();
    }

    public void kill() {
        throw notEnabled();
    }

    public void registerLoginCallback() {
        throw notEnabled();
    }

    public void setDebugMode(boolean debug) {
        throw notEnabled();
    }

    public void pay(Activity activity, String appOrderId, String productId, String productName, String price,
                    String callbackUrl, String customData, String serverId, String roleId, MuMuPayCallback callback) {
        throw notEnabled();
    }

    public void quit(Activity activity, MuMuQuitCallback callback) {
        throw notEnabled();
    }

    public void exit() {
        throw notEnabled();
    }

    public void splash(Activity activity) {
        throw notEnabled();
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType type, String gameUserId, String name, long level,
                                String serverId, String serverName, String partyName, String partyRoleId,
                                long partyRoleGroupId, long gender, long vipLevel) {
        throw notEnabled();
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType type, String gameUserId, String name,
                                String serverId, String serverName, String partyName) {
        throw notEnabled();
    }

    public void uploadGameEvent(Activity activity, HashMap<String, Object> event) {
        throw notEnabled();
    }

    public void setAllowWebViewPreload(boolean allow) {
        throw notEnabled();
    }

    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        throw notEnabled();
    }

    public Map<String, String> clientFeature() {
        throw notEnabled();
    }

    private static IllegalStateException notEnabled() {
        return new IllegalStateException("shared library not enabled");
    }
}
