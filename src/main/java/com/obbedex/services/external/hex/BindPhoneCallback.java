/*
 * Handles the server reply to a phone-binding request sent from a BindPhoneFragment. Codes 0, 2001
 * and 3001 skip the base onFinish and finish the bind on the UI thread through BindPhoneRunnable,
 * while other codes go to ApiCallback's own onFinish. onSuccess saves the session before updating
 * the fragment, and onError stops the button loading and shows the message.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginEvents;
import com.obbedex.services.login.LoginFragment;
import com.obbedex.services.view.ToastUtils;

//绑定手机
class BindPhoneCallback extends ApiCallback<UserSession> {
    BindPhoneCallback(BindPhoneFragment fragment, Activity activity, String phoneNumber) {
        super(activity);
        this.fragment = fragment;
        phone = phoneNumber;
    }

    @Override
    protected String handleVerify(UserSession envelope) {
        return LoginEvents.verify(fragment.getActivity(), null, envelope);
    }

    @Override
    public void onFinish(UserSession envelope) {
        // Code 2001, for example, goes to BindPhoneRunnable, while code 5 falls through to
        // super.onFinish.
        final int code = envelope.getCode();
        if (code != 0
                && code != 2001
                && code != 3001) {
            super.onFinish(envelope);
            return;
        }

        //转到主线程更新UI
        ApiClient.runOnUiThread(new BindPhoneRunnable(this, envelope));
    }

    @Override
    public void onSuccess(final UserSession session) {
        // Bind type 4 is the only type tracked as a WeChat bind here.
        if (fragment.bindType == 4) {
            Analytics.track("login_wechat_bind_success");
        }
        // The web URLs and the session, keyed by the bound phone, are stored before the fragment
        // handles the result.
        SdkPreferences.saveWebUrls(session);
        LoginFragment.saveLoginSession(fragment.getActivity(), phone, session);
        fragment.handleLoginResult(session, true, phone);
        fragment.showBindTips(false, session.setPsw);
    }

    @Override
    public void onError(int code, String message) {
        fragment.submitButton.stopLoading();
        if (fragment.bindType == 4) {
            Analytics.track("login_wechat_bind_fail");
        }
        ToastUtils.show(fragment.getActivity(), message);
    }

    /**
     * Package-visible because BindPhoneRunnable reads both fields.
     */
    BindPhoneFragment fragment;
    String phone;
}
