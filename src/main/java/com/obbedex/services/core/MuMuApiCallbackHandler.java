/*
 * Keeps at most one registered callback of each kind and routes the SDK's results to them. The
 * login, pay, verify, quit and privacy callbacks are one-shot: each dispatch clears the field
 * before invoking the callback. A second result without a new registration is therefore only
 * logged. The global event callback stays registered and receives every logout and the SDK page
 * visibility changes. destroy drops all callbacks.
 */
package com.obbedex.services.core;

import android.support.annotation.UiThread;

import com.obbedex.services.external.MuMuApiCallback;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.WebVerifyCallback;
import com.obbedex.services.external.hex.AnalyticsTracker;
import com.obbedex.services.external.hex.DispatcherHolder;
import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.login.LoginEvents;

public class MuMuApiCallbackHandler implements MuMuApiCallback {
    private MuMuLoginCallback mLogin;
    private MuMuPayCallback mPay;
    private MuMuGlobalEventCallback mLogout;
    private MuMuQuitCallback mQuit;
    private WebVerifyCallback mVerify;
    private WebPrivacyResultCallback mPrivacyVerify;

    public MuMuApiCallbackHandler() {
        mLogin = null;
        mPay = null;
        mLogout = null;
        mQuit = null;
        mVerify = null;
        mPrivacyVerify = null;
    }

    public MuMuLoginCallback getLogin(){return mLogin;}

    /**
     * Registering replaces any earlier callback of the same kind without notice.
     */
    @UiThread
    public void register(MuMuLoginCallback loginCallback) {
        mLogin = loginCallback;
    }

    @UiThread
    public void register(MuMuPayCallback payCallback) {
        mPay = payCallback;
    }

    @UiThread
    public void register(MuMuGlobalEventCallback logoutCallback) {
        mLogout = logoutCallback;
    }

    @UiThread
    public void register(MuMuQuitCallback quitCallback) {
        mQuit = quitCallback;
    }

    @UiThread
    public void register(WebVerifyCallback verifyCallback) {
        mVerify = verifyCallback;
    }

    @UiThread
    public void register(WebPrivacyResultCallback privacyCallback) {
        mPrivacyVerify = privacyCallback;
    }


    @Override
    @UiThread
    public void onLogin(MuMuLoginInfo info) {

        if (null == mLogin) {
            Logger.logError("fail to call onLogin with info" + info.getCode() + info.getUid());
            return;
        }

        // The field is cleared before the callback runs, so a callback that registers a new login
        // callback inside onEvent keeps it.
        MuMuLoginCallback preLogin = mLogin;
        mLogin = null;
        // Both logout entries are removed from AnalyticsTracker only when a login is actually
        // delivered.
        AnalyticsTracker.getInstance().remove("GameLogout");
        AnalyticsTracker.getInstance().remove("ScreenTimeLogout");
        preLogin.onEvent(info);
    }

    @Override
    @UiThread
    public void onLogout(int status) {

        //同步所有监听者
        DispatcherHolder.globalDispatcher.post(new LoginEvents.LogoutEvent(status));

        if (null == mLogout) {
            Logger.logError("fail to call Logout" + status);
            return;
        }
        // mLogout is not cleared, unlike the one-shot callbacks, so it receives every later logout
        // as well.
        mLogout.onLogout(status);
    }

    @Override
    @UiThread
    public void onPay(int status) {
        if (null == mPay) {
            Logger.logError("fail to call onPay with code:" + status);
            return;
        }
        // Same one-shot pattern: after one result, the pay callback is gone until register is
        // called again.
        MuMuPayCallback preCallback = mPay;
        mPay = null;
        preCallback.onFinished(status);
    }

    @Override
    @UiThread
    public void onVerify(boolean success, String info) {
        if (null == mVerify) {
            Logger.logError("fail to call Verify:" + success + info);
            return;
        }
        WebVerifyCallback preVerify = mVerify;
        mVerify = null;
        // A true success delivers info to onSuccess; false calls onCancel and drops info.
        if (success) {
            preVerify.onSuccess(info);
        } else {
            preVerify.onCancel();
        }
    }

    @Override
    public void onIsShowingSdkPage(boolean isHidden) {
        if (null == mLogout) {
            Logger.logError("fail to call onIsShowingSdkPage");
            return;
        }
        mLogout.isShowingSdkUI(isHidden);
    }

    @Override
    @UiThread
    public void onQuit(boolean isPositive) {
        if (null == mQuit) {
            Logger.logError("fail to call quit with intention:" + isPositive);
            return;
        }
        MuMuQuitCallback preCallback = mQuit;
        mQuit = null;
        // isPositive chooses between onConfirm and onCancel.
        if (isPositive) {
            preCallback.onConfirm();
        } else {
            preCallback.onCancel();
        }
    }


    @Override
    @UiThread
    public void onPrivacyResult(boolean isPositive, String info) {
        if (null == mPrivacyVerify) {
            Logger.logError("fail to call onPrivacyResult:" + isPositive + info);
            return;
        }
        WebPrivacyResultCallback preCallback = mPrivacyVerify;
        mPrivacyVerify = null;
        // Both outcomes carry info: a positive result goes to onConform and a negative one to
        // onReject.
        if (isPositive) {
            preCallback.onConform(info);
        } else {
            preCallback.onReject(info);
        }
    }

    @Override
    @UiThread
    public void destroy() {
        mLogin = null;
        mPay = null;
        mLogout = null;
        mQuit = null;
        mVerify = null;
        mPrivacyVerify = null;
    }
}
