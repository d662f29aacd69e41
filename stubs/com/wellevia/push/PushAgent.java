// Stand-in for the push SDK's PushAgent (com.wellevia.push). There is no push server here: register
// checks the app keys and gives this device a token of its own, and a message reaches the listener
// when something delivers it (a test, in place of the push channel).
package com.wellevia.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class PushAgent {
    public interface RegisterCallback {
        void onSuccess(String deviceToken);

        void onFailure(int code, String msg);
    }

    public interface MessageListener {
        void onMessage(String message);
    }

    private static final PushAgent INSTANCE = new PushAgent();

    private boolean debugMode;
    private String deviceToken;
    private MessageListener messageListener;

    public static PushAgent getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void register(Context context, String appId, String appKey, RegisterCallback callback) {
        if (context == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callback.onFailure(-1, "context, appId or appKey is empty");
            return;
        }
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString();
        }
        callback.onSuccess(deviceToken);
    }

    public void deliver(String message) {
        if (messageListener != null) {
            messageListener.onMessage(message);
        }
    }
}
