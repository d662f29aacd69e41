/*
 * Lazily created singleton that links the push SDK to Unity. init first installs the message
 * listener and then registers with the current Unity activity. It forwards the registration result
 * and each message to the given callbacks, replacing null strings with empty ones. Either callback
 * may be null, and then that event is only logged.
 */
package com.wellevia.unity.function;

import com.unity3d.player.UnityPlayer;
import com.wellevia.push.PushAgent;
import com.wellevia.unity.function.utils.LogUtil;
import com.wellevia.unity.function.utils.StringUtil;

/**
 * <p>推送桥接：只有推送SDK（PushAgent）存在时才会被加载</p>
 */
public class PushBridge {
    private static final String TAG = "wp_Function";

    private PushBridge() {
    }

    public static PushBridge getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class Holder {
        public static final PushBridge INSTANCE = new PushBridge();
    }

    /**
     * 设置推送SDK的调试模式
     */
    public void SwitchDebugMode(boolean isDebug) {
        PushAgent.getInstance().setDebugMode(isDebug);
    }

    /**
     * 初始化推送，注册结果通过initCallback回调（可为空），推送消息交给onReceiveMsgListener
     */
    public void init(String appId, String appKey, final FunctionCallback.InitCallback initCallback, final FunctionCallback.OnReceiveMsgListener onReceiveMsgListener) {
        // The listener is installed before register is called, so message routing is in place
        // before registration starts.
        PushAgent.getInstance().setMessageListener(new PushAgent.MessageListener() {
            @Override
            public void onMessage(String message) {
                LogUtil.d(TAG, "Push message=" + message);
                if (onReceiveMsgListener != null) {
                    onReceiveMsgListener.onReceiveMsg(StringUtil.getNonNullString(message));
                }
            }
        });
        // UnityPlayer.currentActivity is passed as is. Nothing here checks it for null.
        PushAgent.getInstance().register(UnityPlayer.currentActivity, appId, appKey, new PushAgent.RegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // The device token appears only in debug logs. The callback itself never receives
                // it.
                LogUtil.d(TAG, "Push register success, deviceToken=" + deviceToken);
                if (initCallback != null) {
                    initCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Logged as an error whether or not debug logging is on.
                LogUtil.e(TAG, "Push register failed, code=" + code + ", msg=" + msg);
                if (initCallback != null) {
                    initCallback.onFail(code, StringUtil.getNonNullString(msg));
                }
            }
        });
    }
}
