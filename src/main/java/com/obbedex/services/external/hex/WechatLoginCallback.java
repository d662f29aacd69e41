/*
 * Handles the server reply to a WeChat login started by WechatLoginTask. Verification receives the
 * task's WeChat code. On success the login is tracked, the web URLs are stored and the session
 * goes to LoginEvents.onLoginSuccess. On failure the login is tracked and the message is shown as
 * a toast.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.view.ToastUtils;

class WechatLoginCallback extends ApiCallback<UserSession> {
    WechatLoginCallback(WechatLoginTask task, Activity activity) {
        super(activity);
        this.task = task;
    }

    @Override
    protected String handleVerify(UserSession verifiedSession) {
        // The phone-bind callback passes null here, whereas this one passes the task's wechatCode.
        return LoginEvents.verify(task.fragment.getActivity(),
                task.wechatCode, verifiedSession);
    }

    @Override
    public void onSuccess(UserSession loginSession) {
        Analytics.track("login_wechat_success");
        SdkPreferences.saveWebUrls(loginSession);
        LoginEvents.onLoginSuccess(task.fragment.mAc, task.wechatCode, loginSession);
    }

    @Override
    public void onError(int resultCode, String message) {
        Analytics.track("login_wechat_fail");
        ToastUtils.show(task.fragment.getActivity(), message);
    }

    private WechatLoginTask task;
}
