/*
 * A Thread subclass whose run hands the stored session to a new WechatLoginCallback built with the
 * fragment's mAc, so that callback's onFinish runs off the main thread once start() is called.
 */
package com.obbedex.services.external.hex;

/**
 * 微信登录绑定手机后 uid 不同时，在工作线程里用绑定返回的会话完成微信登录 (含二次验证)。
 * wechatCode carries the bound phone number, the account shown for the login.
 */
class WechatLoginTask extends Thread {

    final BindPhoneFragment fragment;

    final String wechatCode;

    private final UserSession session;

    WechatLoginTask(BindPhoneFragment fragment, String phone, UserSession session) {
        this.fragment = fragment;
        this.wechatCode = phone;
        this.session = session;
    }

    @Override
    public void run() {
        new WechatLoginCallback(this, fragment.mAc).onFinish(session);
    }
}
