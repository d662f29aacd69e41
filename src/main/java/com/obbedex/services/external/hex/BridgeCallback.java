/*
 * Takes the pay plugin's result on whatever thread it arrives and hands it, with host, context and
 * callback, to ResultDispatcher on the UI thread.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;

import com.obbedex.services.core.MPayBridgeImpl;

/**
 * 支付插件 (MPayBridgeImpl) 的结果回调，切回主线程交给 ResultDispatcher。
 */
class BridgeCallback implements MPayBridgeImpl.OnResult {

    final AbstractMatrixPay host;

    final Context context;

    final PayCallback callback;

    /**
     * context must be an Activity, because onResult casts it and throws ClassCastException
     * otherwise.
     */
    BridgeCallback(AbstractMatrixPay host, Context context, PayCallback callback) {
        this.host = host;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(int status, String result) {
        ((Activity) context).runOnUiThread(new ResultDispatcher(this, status, result));
    }
}
