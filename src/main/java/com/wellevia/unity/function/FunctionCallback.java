/*
 * Groups the callback interfaces for initialization results, incoming push messages and share
 * outcomes. Each one passes only ints and strings.
 */
package com.wellevia.unity.function;

/**
 * <p>Unity端通过AndroidJavaProxy实现的回调接口</p>
 */
public class FunctionCallback {

    /**
     * 初始化回调
     */
    public interface InitCallback {
        void onSuccess();

        void onFail(int code, String msg);
    }

    /**
     * 推送消息监听
     */
    public interface OnReceiveMsgListener {
        void onReceiveMsg(String msg);
    }

    /**
     * 分享回调，异常只传递异常信息
     */
    public interface IOneShareCallback {
        void onShareSucceed(int platformId);

        void onShareCancelled(int platformId);

        void onShareFailed(int platformId, String errorMsg);

        /**
         * Like onShareFailed, but also carries a numeric error code.
         */
        void onShareFailedWithCode(int platformId, int errorCode, String errorMsg);

        void handleShareException(String errorMsg);
    }
}
