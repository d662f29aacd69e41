/*
 * Entry point that Unity calls to start the optional share and push SDKs in order and to switch on
 * debug logging. Whether each SDK is bundled is checked at runtime by loading one of its classes
 * by name. This lets the same code run when either library is left out of the build. InitSDK
 * initializes share first and starts push only from share's result callbacks, so push never starts
 * before share has answered. When neither library is present, the caller's callback succeeds at
 * once.
 */
package com.wellevia.unity.function;

import com.brimemex.oneshare.open.IShareInitCallback;
import com.brimemex.oneshare.open.OneShareAPI;
import com.unity3d.player.UnityPlayer;
import com.wellevia.unity.function.utils.LogUtil;
import com.wellevia.unity.function.utils.StringUtil;

/**
 * <p>函数入口，提供Init等函数</p>
 */
public class FunctionAgent {
    public static final String TAG = "wp_Function";

    /**
     * Private so that the only instance is the one Holder creates.
     */
    private FunctionAgent() {
    }

    public static FunctionAgent getInstance() {
        return FunctionAgent.Holder.INSTANCE;
    }

    /**
     * The JVM loads Holder on the first getInstance call, so INSTANCE is created once and lazily
     * without explicit locking.
     */
    private static class Holder {
        public static final FunctionAgent INSTANCE = new FunctionAgent();
    }

    /**
     * 设置调试模式
     *
     * @param isDebug 是否开启调试模式
     */
    public void SwitchDebugMode(boolean isDebug) {
        LogUtil.setDebug();
        LogUtil.d(TAG,"switchDebugMode enable=" + isDebug);
        if(containPush()){
            PushBridge.getInstance().SwitchDebugMode(isDebug);
        }
    }

    /**
     * 初始化SDK，先初始化分享，再初始化推送（如果存在）
     *
     * @param appId                应用ID
     * @param appKey               应用Key
     * @param initCallback         初始化回调
     * @param onReceiveMsgListener 推送消息监听
     */
    public void InitSDK(final String appId, final String appKey, final FunctionCallback.InitCallback initCallback, final FunctionCallback.OnReceiveMsgListener onReceiveMsgListener) {
        LogUtil.setDebug();
        LogUtil.d(TAG,"appId=" + appId);
        if (containShare()) {
            LogUtil.d(TAG,"Contain share.");
            OneShareAPI.INSTANCE.init(UnityPlayer.currentActivity, appId, appKey, new IShareInitCallback() {
                @Override
                public void onInitSucceed() {
                    LogUtil.d(TAG,"Share SDK InitSucceed");
                    if(containPush()){
                        LogUtil.d(TAG,"Contain share.");
                        // The caller's callback is handed to push, so push rather than share
                        // reports the final result in this path.
                        PushBridge.getInstance().init(appId, appKey, initCallback, onReceiveMsgListener);
                    }else{
                        LogUtil.d(TAG,"Not contain push.");
                        if(initCallback != null){
                            initCallback.onSuccess();
                        }
                    }
                }

                @Override
                public void onInitFailed(String msg) {
                    LogUtil.d(TAG,"Share SDK InitFailed msg=" + msg);
                    if(initCallback != null){
                        initCallback.onFail(-1,StringUtil.getNonNullString(msg));
                    }
                    if(containPush()){
                        LogUtil.d(TAG,"Contain share.");
                        // initCallback has already received onFail above, so null is passed
                        // instead of handing the same callback to push; the message listener is
                        // still registered.
                        PushBridge.getInstance().init(appId, appKey, null, onReceiveMsgListener);
                    }
                }
            });
        }else{
            LogUtil.d(TAG,"Not contain share.");
            if(containPush()){
                LogUtil.d(TAG,"Contain push.");
                PushBridge.getInstance().init(appId, appKey, initCallback, onReceiveMsgListener);
            }else{
                LogUtil.d(TAG,"Not contain push.");
                if(initCallback != null){
                    initCallback.onSuccess();
                }
            }
        }
    }

    private boolean containShare(){
        boolean enable = true;
        try {
            Class.forName("com.brimemex.oneshare.open.OneShareAPI");
        } catch (Exception e) {
            enable = false;
        }
        LogUtil.d(TAG,"hasShare enable=" + enable);
        return enable;
    }

    /**
     * Class.forName throws when the class is not on the classpath, and any exception here counts
     * as the library being absent.
     */
    private boolean containPush(){
        boolean enable = true;
        try {
            Class.forName("com.wellevia.push.PushAgent");
        } catch (Exception e) {
            enable = false;
        }
        LogUtil.d(TAG,"hasPush enable=" + enable);
        return enable;
    }

}
