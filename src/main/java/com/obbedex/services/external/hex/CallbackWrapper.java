/*
 * Turns ApiCallback into a simpler chain. Success goes to onResponse, which does nothing unless
 * overridden. Errors drop the code and pass only the message through onError(String) to onFailure,
 * which toasts it. Subclasses override whichever step they need.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.view.ToastUtils;

/**
 * 通用请求回调：成功交给 onResponse，失败默认 toast 提示
 */
public class CallbackWrapper<T extends BaseResponse> extends ApiCallback<T> {

    public CallbackWrapper(Activity activity) {
        super(activity);
    }

    public void onResponse(T response) {
    }

    @Override
    public void onSuccess(T response) {
        onResponse(response);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        onError(errMsg);
    }

    public void onError(String msg) {
        onFailure(msg);
    }

    public void onFailure(String msg) {
        ToastUtils.show(msg);
    }
}
