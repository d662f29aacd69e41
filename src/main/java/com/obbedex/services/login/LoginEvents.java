/*
 * Static helpers that login pages call in turn. startLogin opens the screen, and prepareLogin
 * makes sure a device id exists before any request. verify runs the second check from inside
 * ApiCallback's handleVerify, while onLoginSuccess and loginByToken save the session through
 * LoginFragment and turn it into a source-101 login result. Inside this class, LoginCallback means
 * the nested interface, not the package's LoginCallback.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.BaseActivity;
import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.AccountManager;
import com.obbedex.services.external.hex.ApiCallback;
import com.obbedex.services.external.hex.ApiClient;
import com.obbedex.services.external.hex.DeviceInfo2;
import com.obbedex.services.external.hex.SdkPreferences;
import com.obbedex.services.external.hex.UserInfo2;
import com.obbedex.services.external.hex.UserSession;
import com.obbedex.services.view.webview.WebViewHelper;

/**
 * Steps shared by every login page: open the login screen, make sure the device is registered
 * before a login request, run the second verification, and finish a login by saving the user and
 * handing the result to the game.
 */
public class LoginEvents {

    /**
     * Answer of prepareLogin: onReady with the registered device id, or onFailed.
     */
    public interface LoginCallback {
        /**
         * Receives the stored id or, after a fresh registration, whatever AccountManager holds
         * once it has been saved.
         */
        void onReady(String deviceId);

        void onFailed(int code, String msg);
    }

    /**
     * Answer of loginByToken. onFailure means the token is no longer valid, onError any other
     * failure.
     */
    public interface TokenLoginListener {
        void onSuccess(MuMuLoginInfo info);

        void onFailure(String msg);

        void onError(String msg);
    }

    /**
     * Posted on the global dispatcher whenever the game is told of a logout.
     */
    public static class LogoutEvent {
        public final int status;

        public LogoutEvent(int status) {
            this.status = status;
        }
    }

    /**
     * Opens the login screen (LaunchActivity, auto login).
     */
    public static void startLogin(Activity activity) {
        LaunchDispatcher.launchWithType(activity, 1);
    }

    /**
     * Registers the device first when no device id is stored yet; login requests need it.
     */
    public static void prepareLogin(Activity activity, final LoginCallback callback) {
        String deviceId = AccountManager.getInstance().getDeviceId();
        // A stored id skips the network call, so onReady runs at once on the caller's thread.
        if (!TextUtils.isEmpty(deviceId)) {
            callback.onReady(deviceId);
            return;
        }
        ApiClient.getInstance().registerDevice(new ApiCallback<DeviceInfo2>(activity) {
            @Override
            public void onSuccess(DeviceInfo2 info) {
                // A null body saves nothing, yet onReady still runs with the stored id, which may
                // be empty.
                if (info != null) {
                    AccountManager.getInstance().setDeviceInfo(info.getDeviceId(), info.getDeviceKey());
                }
                // Reads back from AccountManager rather than the reply, so the callback sees what
                // was actually stored.
                callback.onReady(AccountManager.getInstance().getDeviceId());
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Second verification (code 3001): opens the verify page and waits for it. Returns the page's
     * response body, or "" when the user closed it. A page that cannot be closed gets the session
     * saved first, so the user stays logged in. Must not run on the main thread.
     */
    @WorkerThread
    public static String verify(Activity activity, String account, UserSession session) {
        String verifyUrl = ApiClient.getInstance().buildVerifyUrl(session.getUrl(), session.ticket);
        // Saved only when the page cannot be closed and a user token came back; otherwise nothing
        // is saved here.
        if (!session.cancelable && !TextUtils.isEmpty(session.userToken)) {
            LoginFragment.saveLoginSession(activity, account, session);
        }
        return WebViewHelper.openVerifyPage(activity, verifyUrl, session.cancelable);
    }

    /**
     * Saves the logged-in user and hands the login (source 101) to the game; a login screen is
     * closed first.
     */
    public static void onLoginSuccess(Activity activity, String account, UserSession session) {
        // Saving happens before the game is told, so the game never gets a login that was not
        // stored.
        UserInfo2 userInfo2 = LoginFragment.saveLoginSession(activity, account, session);
        MuMuLoginInfo info = userInfo2.convert(101);
        // A null activity, or one with no registered proxy, falls back to the global login
        // handler.
        BaseActivity baseActivity = activity != null ? ActivityProxyRegistry.getInstance().findByActivity(activity) : null;
        if (baseActivity != null) {
            baseActivity.notifyLoginSuccess(info, activity);
        } else {
            MuMuApiImpl.getInstance().getHandler().onLogin(info);
        }
    }

    /**
     * Logs in again with a saved user token and saves the refreshed session. The saved mobile of
     * that user is kept.
     */
    public static void loginByToken(final Activity activity, String token, final TokenLoginListener listener) {
        ApiClient.getInstance().loginWithToken(token, new ApiCallback<UserSession>(activity) {
            @Override
            protected String handleVerify(UserSession session) {
                // A second check during token login uses the session's nickname as the account.
                return verify(activity, session.nickName, session);
            }

            @Override
            public boolean onUserLogout(String msg) {
                // Reports through onFailure instead of onError and returns true with no further
                // handling here.
                listener.onFailure(msg);
                return true;
            }

            @Override
            public void onSuccess(UserSession session) {
                // Web urls from the reply are stored before the session is saved.
                SdkPreferences.saveWebUrls(session);
                UserInfo2 cached = AccountManager.getCurrentUser();
                // The stored mobile survives only if the current user has the same uid: cached uid
                // 42 with session uid 42 keeps it, while any other uid or no cached user gives "".
                String mobile = cached != null && cached.getUid() == session.uid ? cached.getMobile() : "";
                // That mobile, or "", goes where onLoginSuccess passes the account.
                UserInfo2 userInfo2 = LoginFragment.saveLoginSession(activity, mobile, session);
                listener.onSuccess(userInfo2.convert(101));
            }

            @Override
            public void onError(int code, String msg) {
                // Only the message reaches the listener; the error code is dropped.
                listener.onError(msg);
            }
        });
    }
}
