/*
 * Turns raw API responses into calls to onSuccess or onError on the activity's UI thread, after
 * first resolving any second-verification rounds on the calling thread. onFinish and onException
 * are the Callback2 entry points, and both do nothing once the activity is null or finishing.
 * Codes that count as success go to onSuccess, an expired user token goes to the logout flow, and
 * CI or device-info mismatches trigger a limited reinit through onNeedInit. Every other code ends
 * in onError. Subclasses supply onSuccess and onError and may override onNeedInit, onUserLogout
 * and handleVerify.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.activity.ResourceIds;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.dialog.ConfirmDialogBuilder;

/**
 * App Api调用回调，在响应返回的时候会回调主线程
 *
 */
public abstract class ApiCallback<T extends BaseResponse> implements Callback2<T> {

    public static final int API_SUCCESS = 0;

    public static final int API_NEED_SET_PASSWORD = 2001;

    public static final int API_SERVER_ERROR = 5001;

    public static final int API_INVALID_TOKEN = 4001;

    public static final int API_PARAMS_ERROR = 1001;

    public static final int API_NEED_SECOND_VERIFY = 3001;

    public static final int API_CHILD_DEFEN_CONSUME_LIMITT = 4011;

    public static final int API_SDK_COIN_BALANCE_NO_ENOUGH = 1201;

    public static final int API_SDK_VERSION_NOT_SUPPORT = 1002;

    public static final int API_INVALID_TOKEN_GAME = 4002;

    public static final int API_SDK_CI_NOT_MATCH = 1006;

    public static final int API_WAIT_WECHAT_LOGIN = 1302;

    public static final int API_SDK_CI_INVALID = 1007;

    public static final int API_WECHAT_QR_CODE_OVERDUE = 1301;

    public static final int API_CHILD_DEFEND_DISABLE = 4010;

    public static final int API_SDK_DEVICE_INFO_INVALID = 1008;

    public static final int API_BIND_AFTER_WECHAT_LOGIN = 3002;

    /**
     * Cap on reinit attempts triggered by CI or device-info errors.
     */
    private static final int MAX_INIT_TIMES = 3;

    /**
     * Static, so it is shared by every ApiCallback instance in the process, and it is only ever
     * incremented; after three reinits those error codes fall through to a plain onError(0, msg).
     */
    private static int sReInitTimes = 0;

    public static final int API_ERROR_CODE_NOT_SET_PWS_PAY = 2101;

    public static final int API_ERROR_CODE_PWS_PAY_FAIL = 2102;

    public static final int API_MIX_CREATE_ORDER_ERROR = 1211;

    public static final int API_INVALID_PA_TOKEN = 4012;

    public static final int API_MATRIX_SERVER_ERROR = 5006;

    /**
     * Supplies the UI thread, string resources and dialog context; when it is null every callback
     * is dropped.
     */
    private Activity mActivity;

    public ApiCallback(Activity activity) {
        this.mActivity = activity;
    }

    public abstract void onSuccess(T response);

    public abstract void onError(int errCode, String errMsg);

    /**
     * Called on the UI thread after init info (and, for some codes, device info) has been reset;
     * the default does nothing.
     */
    public void onNeedInit() {
    }

    /**
     * Return true if the subclass has handled the expired token itself; false makes the base class
     * show the re-login dialog.
     */
    public boolean onUserLogout(String msg) {
        return false;
    }

    /**
     * Runs on the worker thread inside onFinish's loop and must return the JSON body of the
     * response that follows verification. An empty result means the user cancelled, so the default
     * ends any 3001 response in the cancel error.
     */
    @WorkerThread
    protected String handleVerify(T response) {
        return "";
    }

    @Override
    public void onException(Exception e) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every transport failure is reported with code 0 and the connect-failure string,
                // so callers cannot tell it apart by code.
                onError(0,
                        mActivity.getResources()
                                .getString(ResourceIds.getResourceId("string", "mumu_sdk_login_error_connect_server_fialed")));
            }
        });
    }

    @Override
    public void onFinish(T response) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }

        int code = response.getCode();
        // Loops because the response that follows verification may itself ask for verification
        // again; it stops at the first other code. This blocks the calling thread, which is why
        // handleVerify is marked as a worker-thread method.
        while (code == API_NEED_SECOND_VERIFY) {
            String body = handleVerify(response);
            if (TextUtils.isEmpty(body)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(0, mActivity.getResources().getString(
                                ResourceIds.getResourceId("string", "mumu_sdk_webview_verify_cancel_confirm")));
                    }
                });

                return;
            }

            // Parses into the runtime class of the original response, so subclass fields are
            // filled; a null result ends in the format-error message.
            BaseResponse tempResponse = (BaseResponse) JsonHelper.fromJson(body, response.getClass());
            if (tempResponse == null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onError(0, mActivity.getResources().getString(
                                ResourceIds.getResourceId("string", "mumu_sdk_webview_verify_data_format_error")));
                    }
                });

                return;
            }
            response = (T) tempResponse;
            code = response.getCode();
        }

        // Copies into final locals so the UI-thread Runnable can capture them.
        final int resultCode = code;
        final T tempResponse = response;
        final String msg = response.getMsg();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (resultCode) {
                    // These codes all reach onSuccess, so a subclass that must tell them apart has
                    // to check getCode itself.
                    case API_SUCCESS:
                    case API_WAIT_WECHAT_LOGIN:
                    case API_ERROR_CODE_NOT_SET_PWS_PAY:
                    case API_ERROR_CODE_PWS_PAY_FAIL:
                    case API_BIND_AFTER_WECHAT_LOGIN:
                        onSuccess(tempResponse);
                        return;
                    case API_WECHAT_QR_CODE_OVERDUE:
                        onError(API_WECHAT_QR_CODE_OVERDUE, tempResponse.getMsg());
                        return;
                    case API_INVALID_TOKEN: // 用户token过期，需要重新登录
                        if (!onUserLogout(tempResponse.getMsg())) {
                            promptReLoginDialog(tempResponse.getMsg());
                        }
                        return;
                    case API_CHILD_DEFEND_DISABLE:
                        onError(API_CHILD_DEFEND_DISABLE, "");
                        return;
                    case API_INVALID_PA_TOKEN:
                        // The event is posted before onError, so global listeners see the invalid
                        // token before the caller handles the error.
                        DispatcherHolder.globalDispatcher.post(new PaTokenInvalidEvent(tempResponse.getMsg()));
                        onError(API_INVALID_PA_TOKEN, tempResponse.getMsg());
                        return;
                    // These break to the onError(0, msg) after the switch and pass the server
                    // message as is, even when empty; the default branch instead substitutes the
                    // unknown-error string.
                    case API_PARAMS_ERROR:
                    case API_SDK_VERSION_NOT_SUPPORT:
                    case API_NEED_SET_PASSWORD:
                    case API_SERVER_ERROR:
                    case API_MATRIX_SERVER_ERROR:
                        break;
                    // For example, the first three CI mismatches in the process clear init and CI
                    // info and call onNeedInit; a fourth breaks out to a plain error.
                    case API_SDK_CI_NOT_MATCH: // CI mismatch, need reinit
                        if (sReInitTimes >= MAX_INIT_TIMES) {
                            break;
                        }
                        sReInitTimes ++;
                        AccountManager.getInstance().resetInitInfo();
                        AccountManager.getInstance().resetCiInfo();
                        onNeedInit();
                        return;

                    // Besides clearing init and CI info, this regenerates the device info and
                    // hands it to ApiClient, so the retried init request carries the fresh values.
                    case API_SDK_CI_INVALID:
                    case API_SDK_DEVICE_INFO_INVALID:
                        if (sReInitTimes >= MAX_INIT_TIMES) {
                            break;
                        }
                        sReInitTimes ++;
                        AccountManager.getInstance().resetInitInfo();
                        AccountManager.getInstance().resetCiInfo();
                        AccountManager.getInstance().resetDeviceInfo();
                        AccountManager.getInstance().refreshDeviceInfo();
                        ApiClient.getInstance().setDeviceInfo(AccountManager.getInstance().getDeviceInfo());
                        onNeedInit();
                        return;
                    default:
                        if (TextUtils.isEmpty(msg)) {
                            onError(0, mActivity.getResources().getString(
                                    ResourceIds.getResourceId("string", "mumu_sdk_unknown_error")));
                        } else {
                            onError(0, msg);
                        }
                        return;

                }

                // Reached only through a break above.
                onError(0, tempResponse.getMsg());
            }
        });
    }

    /**
     * With a message, a non-cancelable dialog logs out only when its button is pressed; an empty
     * message logs out at once.
     */
    protected void promptReLoginDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            new ConfirmDialogBuilder(mActivity).setMessage(msg).setCancelable(false).setPositiveButton(
                    ResourceIds.getResourceId("string", "mumu_sdk_alert_confirm"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogout();
                        }
                    }).show();
        } else {
            finishLogout();
        }
    }

    /**
     * Marks the user logged out and clears all three tokens, then persists and reports that state
     * before notifying the SDK handler and relaunching the login screen.
     */
    private void finishLogout() {
        // logout success. clear & reset all the logged in info
        UserInfo2 loginInfo2 = AccountManager.getCurrentUser();
        // With no current user, the stored state is left alone but the handler and relaunch still
        // run.
        if (loginInfo2 != null) {
            loginInfo2.setLogin(false);
            StatisticsTracker.onLogout();
            loginInfo2.setToken(null);
            loginInfo2.setPlatformToken(null);
            loginInfo2.setGameToken(null);
            AccountManager.getInstance().saveUser(loginInfo2);
            LoginEventReporter.instance.reportLogout(loginInfo2);
        }

        MuMuApiImpl.getInstance().getHandler().onLogout(205);
        LaunchDispatcher.launchWithType(mActivity, 1);

    }

}
