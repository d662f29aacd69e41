/*
 * Connects a payment plugin executor to the SDK. registerExecutor keeps an executor whose action
 * is PAY, and the static execute and isSupport methods go through the instance held by MPayBridge.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MPayBridge;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridgeImpl {
    private MPayPluginExecutor mPayExecutor = null;

    public static boolean execute(String paramJsonData, OnResult onResult) {
        return MPayBridge.getInstance().getImpl().innerExecute(paramJsonData, onResult);
    }

    public static boolean isSupport() {
        return MPayBridge.getInstance().getImpl().innerIsSupport();
    }

    public interface OnResult {
        void onResult(int status, String result);
    }

    /**
     * 注册Executor
     */
    public final void registerExecutor(MPayPluginExecutor executor) {
        // A null executor, or one for any other action, is ignored, and the previous executor
        // stays in place.
        if (executor != null && executor.getAction() == Action.PAY) {
            mPayExecutor = executor;
        }
    }

    /**
     * 接口调用，Impl具体实现
     */
    public final boolean innerExecute(String paramJsonData, OnResult onResult) {
        boolean bExecuted = false;

        // This is the static isSupport, so it checks the instance held by MPayBridge, which is not
        // necessarily this object.
        if (isSupport()) {
            // 先检测外层com.netease.mpay.plugin中的Callback是否存在，即和支付插件的版本匹配
            try {
                // A missing Callback class is only printed, and execution continues.
                Class.forName("com.netease.mpay.plugin.Callback");
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                mPayExecutor.execute(paramJsonData, new MPayBridge.NCallback(onResult));
                // Set only when the executor call returns without throwing.
                bExecuted = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bExecuted;
    }

    public final boolean innerIsSupport() {
        boolean bSupport = false;

        if (mPayExecutor != null) {
            try {
                bSupport = mPayExecutor.isSupport();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return bSupport;
    }
}
