/*
 * Handles the SMS login response for a SmsLoginCallback and reports through that callback's
 * fragment, account and report flag. handleVerify shows the password tip and returns
 * LoginEvents.verify's result. onSuccess saves the session data, records the account and
 * analytics, and signals login success. Errors and a null session both go to notifyError, with -1
 * used for the null case.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginEvents;

class SmsVerifyCallback extends ApiCallback<UserSession> {
    final SmsLoginCallback callback;

    SmsVerifyCallback(SmsLoginCallback callback, Activity activity) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected String handleVerify(UserSession info) {
        callback.fragment.showWithholdPswTip(info);
        return LoginEvents.verify(callback.activity, callback.account, info);
    }

    @Override
    public void onSuccess(UserSession info) {
        if (info == null) {
            callback.fragment.notifyError(-1, null, callback.reportEnabled);
            return;
        }

        SdkPreferences.saveWebUrls(info);
        callback.fragment.saveRecentAccount(callback.account);
        // The analytics event is keyed by the session's gameUid.
        Analytics.trackForGame(info.gameUid, "login_success_sms");
        // Signals success with the fragment's mAc, which may be null if the fragment has no
        // activity reference.
        LoginEvents.onLoginSuccess(callback.fragment.mAc, callback.account, info);

        callback.fragment.showWithholdPswTip(info);
        callback.fragment.reportAction(callback.reportEnabled);
    }

    @Override
    public void onError(int code, String msg) {
        callback.fragment.notifyError(code, msg, callback.reportEnabled);
    }
}
