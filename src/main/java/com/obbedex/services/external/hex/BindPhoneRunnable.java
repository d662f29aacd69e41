/*
 * Finishes a bind on the UI thread for the codes that BindPhoneCallback.onFinish routes here,
 * repeating onSuccess's fragment updates without saving web URLs or the session.
 */
package com.obbedex.services.external.hex;

class BindPhoneRunnable implements Runnable {
    BindPhoneRunnable(BindPhoneCallback callback, UserSession session) {
        this.callback = callback;
        this.session = session;
    }

    @Override
    public void run() {
        if (callback.fragment.bindType == 4) {
            Analytics.track("login_wechat_bind_success");
        }
        callback.fragment.handleLoginResult(session, true, callback.phone);
        callback.fragment.showBindTips(false, session.setPsw);
    }

    private BindPhoneCallback callback;
    private UserSession session;
}
