/*
 * Bridges the pre-login check to the SMS login request. prepareLogin calls it back: onReady sends
 * smsLogin with the stored account and code, and onFailed sends the error to the fragment.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginEvents;

class SmsLoginCallback implements LoginEvents.LoginCallback {
    final SmsLoginFragment fragment;
    final String account;
    /**
     * Holds the SMS code, not a typed password: onSmsCodeResult passes its code argument into this
     * slot, and onReady sends it as smsLogin's second argument.
     */
    final String password;
    final Activity activity;
    /**
     * Passed on unchanged to notifyError and reportAction so that error and success reporting
     * follow the caller's choice.
     */
    final boolean reportEnabled;

    SmsLoginCallback(SmsLoginFragment fragment, String account, String password, Activity activity, boolean reportEnabled) {
        this.fragment = fragment;
        this.account = account;
        this.password = password;
        this.activity = activity;
        this.reportEnabled = reportEnabled;
    }

    @Override
    public void onFailed(int code, String msg) {
        fragment.notifyError(code, msg, reportEnabled);
    }

    @Override
    public void onReady(String deviceId) {
        // The device id is not used. Successful verification just starts the SMS login request.
        ApiClient.getInstance().smsLogin(account, password, new SmsVerifyCallback(this, activity));
    }
}
