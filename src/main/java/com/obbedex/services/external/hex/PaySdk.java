/*
 * Single instance, created on the first getInstance call through the holder class. configure and
 * setUserInfo write into state that the handlers share: each handler's config and the static user
 * session.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * The pay SDK the rest of the app calls: the ChannelManager over the matrix pay handlers, one
 * instance per process. setUserInfo must run before pay, since orders are created for that user.
 */
public class PaySdk extends ChannelManager {

    private PaySdk() {
        super();
    }

    public static PaySdk getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Puts a new app key into every handler's settings; host and app id stay. The pay server
     * knows no separate private key, so privateKey is not kept.
     */
    @Override
    public void configure(Context context, String appKey, String privateKey) {
        // Handlers with no config are skipped and get no key.
        for (AbstractMatrixPay handler : channels.values()) {
            if (handler.config != null) {
                handler.config.setAppKey(appKey);
                // Re-applies the changed config so the handler works with the new key.
                handler.initConfig(handler.config);
            }
        }
    }

    /**
     * The user whose orders are created from now on: the game user id and the matrix login token.
     */
    public void setUserInfo(Context context, String gameUid, String token) {
        // Stored statically, so there is one user at a time for the whole process; a later call
        // replaces both values.
        UserSession2.userId = gameUid;
        UserSession2.loginToken = token;
    }

    /**
     * Pay logs go through Logger, so this turns its debug output on or off.
     */
    public void setDebug(boolean debug) {
        Logger.setDebug(debug);
    }

    private static class InstanceHolder {
        /**
         * Built when InstanceHolder is first loaded, which the JVM does once and in a thread-safe
         * way.
         */
        private static final PaySdk INSTANCE = new PaySdk();
    }
}
