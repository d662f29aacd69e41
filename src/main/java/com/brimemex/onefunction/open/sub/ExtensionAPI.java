/*
 * Provides a single entry point for a host app's device activation, activation-code exchange,
 * redeem-code, role lookup, QR scan login, IP lookup and user-term features, forwarding each call
 * to a dedicated manager. init must run first: it stores the app id, key and channel that most
 * later calls pass on, and sets the flag that the activation-code, IP and credential methods check
 * before doing anything. setGameUserInfo supplies the server id, uid, role and token that
 * activation and redeem calls read, and which are read when the posted work runs, not when the
 * method is called. Most asynchronous calls first check login, then post the manager call to the
 * main thread, and relay each manager callback to the caller's listener only when that listener is
 * non-null. The Ace lifecycle calls are wrapped so that their exceptions are printed rather than
 * thrown.
 */
package com.brimemex.onefunction.open.sub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brimemex.fatigue.ace.AceManager;
import com.brimemex.fatigue.cdkey.CdKeyManager;
import com.brimemex.fatigue.cdkey.net.bean.UserActiveQualification;
import com.brimemex.fatigue.cdkey.open.IExchangeActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IOpenCdkeyCetifyCallback;
import com.brimemex.fatigue.cdkey.open.IPreQueryActCodeCallback;
import com.brimemex.fatigue.cdkey.open.IQueryActCodeCallback;
import com.brimemex.fatigue.extension.ExtensionApi;
import com.brimemex.fatigue.extension.net.bean.UserIpInfo;
import com.brimemex.fatigue.extension.open.IGetUserIpCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.qrcode.QrCodeScanner;
import com.brimemex.fatigue.qrcode.open.IScanLoginCallback;
import com.brimemex.fatigue.qrcode.open.IScanResultCallback;
import com.brimemex.fatigue.redeem.RedeemApi;
import com.brimemex.fatigue.redeem.RedeemDataManager;
import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.brimemex.fatigue.redeem.open.IGetUserRoleInfoCallback;
import com.brimemex.fatigue.redeem.open.IVerifyRedeemCallback;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.bean.UserTermConfig;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.onefunction.open.callback.ISDKLogout;
import com.brimemex.userterm.UserTermApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton facade; all state lives in the one instance returned by getInstance, so every caller
 * shares the same init values and game user info.
 */
public class ExtensionAPI {

    /**
     * App id from init; stays 0 until init runs, and calls that skip the init check pass that 0
     * on.
     */
    private int mAppId;
    /**
     * App key from init; null until init runs.
     */
    private String mAppKey;
    private int mChannelId;
    /**
     * Set to true as the very first step of init, so it stays true even if a later step of init
     * throws. The activation-code, credential, IP and toast methods test it.
     */
    private boolean mInit;
    /**
     * Handler on the main looper, created in the constructor; posting through it moves manager
     * calls onto the UI thread whatever thread the caller is on.
     */
    private Handler mMainHandler;
    /**
     * Game-side identity set by setGameUserInfo. Activation methods fall back to server id 0 when
     * it is null, while verifyRedeemCode refuses to run without it.
     */
    private GameUserInfo mGameUserInfo;

    /**
     * Holder idiom: the instance is built when this nested class is first initialized, which the
     * JVM does once, on the first getInstance call.
     */
    private static class SingletonHolder {
        public static final ExtensionAPI instance = new ExtensionAPI();
    }

    public static ExtensionAPI getInstance() {
        return ExtensionAPI.SingletonHolder.instance;
    }

    /**
     * Deprecated pass-through; it records agreement with UserTermApi directly and does not depend
     * on init or login.
     */
    @Deprecated
    public void agreeUserTerm() {
        UserTermApi.INSTANCE.agreeUserTerm();
    }

    /**
     * Asks CdKeyManager whether this device still needs an activation code. Without init it
     * returns without calling the listener at all. Without login it reports -1001 with a fixed
     * message. Otherwise the result arrives later on the main thread. It follows the same path as
     * queryActCode and differs only in its log text.
     */
    public void activateDevice(final Context context, final IExtensionCallback.IQueryActCodeCallback listener) {

        Logger.d("ExtensionAPI activateDevice mGameUserInfo is null? " + (mGameUserInfo == null));
        if (!mInit) {
            Logger.e("activateDevice SDK not init!");
            return;
        }
        // The login check runs on the caller's thread before posting, so a logout between this
        // check and the posted run is not re-checked.
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "activateDevice not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "activateDevice not login");
                listener.onQueryFail(-1001, "激活过程已取消，未登录。");
            }
            return;
        }

        // Posting means the listener is never called synchronously on the success path, even when
        // the caller is already on the main thread.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // mGameUserInfo is read here, inside run, so a setGameUserInfo made after
                // activateDevice but before this runs is the one used. Without game info, server
                // id 0 is sent.
                CdKeyManager.INSTANCE.queryActCode(context, mAppId, mAppKey, mGameUserInfo != null? mGameUserInfo.serverId : 0, new IQueryActCodeCallback() {
                    @Override
                    public void onQuerySuccess(boolean needActCode, int messageCode, String promptMessage) {
                        Logger.d("FatiguePlatform", "ExtensionAPI activateDevice onQuerySuccess needActCode=" + needActCode + ", actCodePrompt=" + promptMessage + ", code=" + messageCode);
                        if (listener != null) {
                            listener.onQuerySuccess(needActCode, messageCode, promptMessage);
                        }
                    }

                    @Override
                    public void onQueryFail(int messageCode, String promptMessage) {
                        Logger.d("FatiguePlatform", "ExtensionAPI activateDevice onQueryFail message=" + promptMessage + ", code=" + messageCode);
                        if (listener != null) {
                            listener.onQueryFail(messageCode, promptMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Submits a user-entered activation code for the current app and server. Its guards, -1001
     * code and posting follow activateDevice, and only the failure path carries a code and
     * message. If init has not run, the listener is never called.
     */
    public void exchangeActCode(final Context context, final String actCode, final IExtensionCallback.IExchangeActCodeCallback listener) {
        Logger.d("ExtensionAPI exchangeActCode mGameUserInfo is null? " + (mGameUserInfo == null));
        Logger.d("ExtensionAPI exchangeActCode actCode=" + actCode);
        if (!mInit) {
            Logger.e("SDK not init!");
            return;
        }
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "exchangeActCode not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "exchangeActCode not login");
                listener.onExchangeFail(-1001, "激活过程已取消，未登录。");
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // actCode is passed through unchanged; this class does not check it for null or
                // empty before the manager receives it.
                CdKeyManager.INSTANCE.exchangeActCode(context, mAppId, mAppKey, mGameUserInfo != null ? mGameUserInfo.serverId : 0, actCode, new IExchangeActCodeCallback() {
                    @Override
                    public void onExchangeSuccess() {
                        Logger.d("FatiguePlatform", "ExtensionAPI onExchangeSuccess");
                        if (listener != null) {
                            listener.onExchangeSuccess();
                        }
                    }

                    @Override
                    public void onExchangeFail(int messageCode, String promptMessage) {
                        Logger.d("FatiguePlatform", "ExtensionAPI onExchangeFail message=" + promptMessage + ", code=" + messageCode);
                        if (listener != null) {
                            listener.onExchangeFail(messageCode, promptMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronous, unlike the other queries: it returns a JSON string on the caller's thread
     * instead of using a listener.
     */
    public String getCredentialInfo(final Context context, final String branchName) {
        Logger.d("ExtensionAPI getCredentialInfo branchName=" + branchName);
        if (!mInit) {
            Logger.e("SDK not init!");
            // A missing init is reported in the returned JSON as -10003 with an empty message, so
            // callers must parse the result to tell the failure apart from real data.
            return ExtensionApi.buildErrorJson(-10003, "");
        }

        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "[getCredentialInfo] not login");
            // A missing login gives -10004, which keeps it distinct from the -10003 init failure
            // above.
            return ExtensionApi.buildErrorJson(-10004, "");
        }

        // Only this success path reaches ExtensionApi, which receives the stored app id and key
        // plus the branch name.
        return ExtensionApi.getInstance().getCredentialInfo(context, mAppId, mAppKey, branchName);
    }

    /**
     * Looks up location data for an IP through ExtensionApi and relays success or failure to the
     * listener. There is no login check here, only the init check.
     */
    public void getIpInfo(final Context context, final String ip, final IExtensionCallback.IGetUserIpCallback listener) {
        Logger.d("ExtensionAPI getIpInfo ip=" + ip);
        // As elsewhere, a missing init returns silently and the listener gets no callback.
        if (!mInit) {
            Logger.e("SDK not init!");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ExtensionApi.getInstance().getIpInfo(context, mAppId, mAppKey, ip, new IGetUserIpCallback() {
                    @Override
                    public void onQuerySuccess(UserIpInfo ipInfo) {
                        if (listener != null) {
                            listener.onQuerySuccess(ipInfo);
                        }
                    }

                    @Override
                    public void onQueryFail(int messageCode, String promptMessage) {
                        if (listener != null) {
                            listener.onQueryFail(messageCode, promptMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Passes the activity to QrCodeScanner so that it can resolve a scan result, then relays the
     * code type and link. There is no init or login check here, so it depends on setParams having
     * been called by init.
     */
    public void getQRCodeScanResult(final Activity activity, final IExtensionCallback.IScanResultCallback listener) {
        Logger.d("ExtensionAPI getQRCodeScanResult");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                QrCodeScanner.getInstance().resolveScanResult(activity, new IScanResultCallback() {
                    @Override
                    public void onScanResult(String codeType, String codeLink) {
                        Logger.d("FatiguePlatform", "ExtensionAPI getQRCodeScanResult codeType=" + codeType + " codeLink=" + codeLink);
                        if (listener != null) {
                            listener.onScanResult(codeType, codeLink);
                        }
                    }
                });
            }
        });
    }

    /**
     * Convenience overload that passes -1 as the server id, instead of the 0 used by the
     * activation methods when no game info is set.
     */
    public void getUserRoleInfoList(Context context, IExtensionCallback.IGetUserRoleInfoCallback listener) {
        getUserRoleInfoList(context, -1, listener);
    }

    /**
     * Fetches the role list for the logged-in user through RedeemDataManager. The call is not
     * posted to the main handler, so it starts on the caller's thread. It needs no init check
     * here, because the user id and token come from OneUtil rather than from stored fields.
     */
    public void getUserRoleInfoList(final Context context, int serverId, final IExtensionCallback.IGetUserRoleInfoCallback listener) {
        Logger.d("ExtensionAPI getUserRoleInfoList");
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "getUserRoleInfoList not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "getUserRoleInfoList not login");
                // The not-logged-in failure uses -10004 and an empty, non-null list rather than
                // the -1001 used by the activation methods, so listeners can iterate the list
                // without a null check.
                listener.onGetUserRoleInfo(-10004, "", new ArrayList<UserRoleInfoResult.UserRoleInfoBean>());
            }
            return;
        }
        String userId = OneUtil.getUserId();
        String token = OneUtil.getToken();
        Logger.d("FatiguePlatform", "ExtensionAPI getUserRoleInfoList userId=" + userId);
        Logger.d("FatiguePlatform", "ExtensionAPI getUserRoleInfoList serverId=" + serverId);
        // The user id and token are read once, before the request starts, so a later logout does
        // not change this request.
        RedeemDataManager.getInstance().getUserRoleInfoList(context, userId, token, serverId, new IGetUserRoleInfoCallback() {
            @Override
            public void onGetUserRoleInfo(int messageCode, String promptMessage, List<UserRoleInfoResult.UserRoleInfoBean> userRoleInfoList) {
                if (listener != null) {
                    listener.onGetUserRoleInfo(messageCode, promptMessage, userRoleInfoList);
                }
            }
        });
    }

    /**
     * Must be called before the activation, credential, IP and toast methods, which otherwise
     * return early. It records the ids and then pushes the same app id and key into each
     * sub-manager, in order, so their own requests use matching credentials.
     */
    public void init(Context context, int appId, String appKey, int channelId) {
        // The flag is set before the sub-managers are initialized. An exception from DomainConfig,
        // UserTermApi, RedeemApi, RedeemDataManager or QrCodeScanner therefore propagates but
        // leaves the flag set, with the later managers left uninitialized.
        mInit = true;
        mAppId = appId;
        mAppKey = appKey;
        mChannelId = channelId;
        DomainConfig.initFatigueDomain(context);
        UserTermApi.INSTANCE.init(context, mAppId, mAppKey, mChannelId);
        RedeemApi.getInstance().init(mAppId, mAppKey, mChannelId);
        RedeemDataManager.getInstance().init(mAppId, mAppKey);
        QrCodeScanner.getInstance().setParams(mAppId, mAppKey);
        // Only the Ace init is guarded; its failure is printed, and init still completes normally.
        try {
            AceManager.getInstance().init(context, appId, appKey, channelId);
        } catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts QR scan login to a PC session through QrCodeScanner. Without login it reports false
     * at once. Otherwise the scanner's boolean result is relayed from the main thread.
     */
    public void launchPCScanLogin(final Activity activity, final IExtensionCallback.IScanLoginCallback listener) {
        Logger.d("ExtensionAPI launchPCScanLogin");
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "launchPCScanLogin not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "launchPCScanLogin not login");
                listener.iScanLoginCallback(false);
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                QrCodeScanner.getInstance().launchScanLogin(activity, new IScanLoginCallback() {
                    @Override
                    public void iScanLoginCallback(boolean isSuccess) {
                        if (listener != null) {
                            listener.iScanLoginCallback(isSuccess);
                        }
                    }
                });
            }
        });
    }

    /**
     * Meant to mirror the host activity's start. It forwards a resume signal to AceManager and
     * swallows any exception, so a failure there never reaches the caller's lifecycle.
     */
    public void onStart() {
        try {
            AceManager.getInstance().onAppResume();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with onStart by sending the pause signal, with the same exception handling.
     */
    public void onStop() {
        try {
            AceManager.getInstance().onAppPause();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the type; nothing else is done with it.
     */
    public void onesdkCounterAct(String type) {
        Logger.d("ExtensionAPI onesdkCounterAct data=" + type);
    }

    /**
     * Opens the CD-key certification UI for the activity. It checks login but not init, and the
     * ids it passes are those current when the posted run executes.
     */
    public void openCdkeyCertify(final Activity activity, final IExtensionCallback.IOpenCdkeyCetifyCallback listener) {
        Logger.d("ExtensionAPI openCdkeyCertify mGameUserInfo is null? " + (mGameUserInfo == null));
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "openCdkeyCertify not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "openCdkeyCertify not login");
                listener.cdkeyFail(-1001, "激活过程已取消，未登录。");
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The argument order here is activity, app id, server id, then key, unlike
                // queryActCode, which passes the key before the server id.
                CdKeyManager.INSTANCE.openCdKeyCertify(activity, mAppId, mGameUserInfo != null ? mGameUserInfo.serverId : 0, mAppKey, new IOpenCdkeyCetifyCallback() {
                    @Override
                    public void cdkeyPass(int messageCode, String promptMessage) {
                        if (listener != null) {
                            listener.cdkeyPass(messageCode, promptMessage);
                        }
                    }

                    @Override
                    public void cdkeyFail(int messageCode, String promptMessage) {
                        if (listener != null) {
                            listener.cdkeyFail(messageCode, promptMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deprecated and only logs; the context is ignored and no collection setting changes.
     */
    @Deprecated
    public void disableDataCollect(Context context) {
        Logger.e("FatiguePlatform", "ExtensionAPI disableDataCollect");
    }

    /**
     * Deprecated counterpart of disableDataCollect; it also only logs.
     */
    @Deprecated
    public void enableDataCollect(Context context) {
        Logger.d("FatiguePlatform", "ExtensionAPI enableDataCollect");
    }

    /**
     * Direct pass-through to UserTermApi with no init, login or thread handling here.
     */
    public void openComplianceOnWebView(Activity context) {
        UserTermApi.INSTANCE.openComplianceOnWebView(context);
    }

    /**
     * Opens the user-term UI with the given config; like the method above, it is not posted to the
     * main handler.
     */
    public void openUserTerm(final Activity context, final UserTermConfig config) {
        UserTermApi.INSTANCE.openUserTerm(context, config);
    }

    /**
     * Same flow as activateDevice: an init guard that gives no callback, a login guard that
     * reports -1001, then a posted queryActCode using the current server id or 0.
     */
    public void queryActCode(Context context, final IExtensionCallback.IQueryActCodeCallback listener) {
        Logger.d("ExtensionAPI queryActCode mGameUserInfo is null? " + (mGameUserInfo == null));
        if (!mInit) {
            Logger.e("SDK not init!");
            return;
        }
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "queryActCode not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "queryActCode not login");
                listener.onQueryFail(-1001, "激活过程已取消，未登录。");
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                CdKeyManager.INSTANCE.queryActCode(context, mAppId, mAppKey, mGameUserInfo != null? mGameUserInfo.serverId : 0, new IQueryActCodeCallback() {
                    @Override
                    public void onQuerySuccess(boolean needActCode, int messageCode, String promptMessage) {
                        Logger.d("FatiguePlatform", "ExtensionAPI onQuerySuccess needActCode=" + needActCode + ", actCodePrompt=" + promptMessage + ", code=" + messageCode);
                        if (listener != null) {
                            listener.onQuerySuccess(needActCode, messageCode, promptMessage);
                        }
                    }

                    @Override
                    public void onQueryFail(int messageCode, String promptMessage) {
                        Logger.d("FatiguePlatform", "ExtensionAPI onQueryFail message=" + promptMessage + ", code=" + messageCode);
                        if (listener != null) {
                            listener.onQueryFail(messageCode, promptMessage);
                        }
                    }
                });
            }
        });

    }

    /**
     * Uses preQueryActCode to fetch the user's activation qualification object rather than a
     * yes/no flag. Its guards and the -1001 failure match the other activation methods.
     */
    public void queryUserActiveQualification(final Context context, final IExtensionCallback.IQueryUserActiveQualificationCallback listener) {
        Logger.d("ExtensionAPI queryUserActiveQualification mGameUserInfo is null? " + (mGameUserInfo == null));
        if (!mInit) {
            Logger.e("queryUserActiveQualification SDK not init!");
            return;
        }
        if (!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "queryUserActiveQualification not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "queryUserActiveQualification not login");
                listener.onQueryFail(-1001, "激活过程已取消，未登录。");
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The qualification object is forwarded as received; this class does not inspect
                // it.
                CdKeyManager.INSTANCE.preQueryActCode(context, mAppId, mAppKey, mGameUserInfo != null? mGameUserInfo.serverId : 0, new IPreQueryActCodeCallback() {
                    @Override
                    public void onQuerySuccess(UserActiveQualification userActiveQualification) {
                        Logger.d("FatiguePlatform", "ExtensionAPI queryUserActiveQualification preQueryCdkey=" + userActiveQualification);
                        if (listener != null) {
                            listener.onQuerySuccess(userActiveQualification);
                        }
                    }

                    @Override
                    public void onQueryFail(int messageCode, String promptMessage) {
                        Logger.d("FatiguePlatform", "ExtensionAPI queryUserActiveQualification message=" + promptMessage + ", code=" + messageCode);
                        if (listener != null) {
                            listener.onQueryFail(messageCode, promptMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Only logs; the callback is neither stored nor invoked.
     */
    public void setCounterActLogoutCallback(ISDKLogout callback) {
        Logger.d("ExtensionAPI setCounterActLogoutCallback");
    }

    /**
     * Stores the game identity for later activation and redeem calls and, when it is non-null,
     * also hands the uid, server, role and token to AceManager.
     */
    public void setGameUserInfo(GameUserInfo gameUserInfo) {
        mGameUserInfo = gameUserInfo;
        // Passing null clears the stored info but sends nothing to AceManager, so the values it
        // was last given stay there.
        if (mGameUserInfo != null) {
            try {
                AceManager.getInstance().setGameInfo(mGameUserInfo.uid, mGameUserInfo.serverId, mGameUserInfo.roleId, mGameUserInfo.token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * After the init check, it forwards the flag to CdKeyManager.setLogEnabled and nothing else.
     */
    public void setShowActivationResultToast(boolean showExchangeCodeResult) {
        Logger.d("ExtensionAPI setShowActivationResultToast");
        if (!mInit) {
            Logger.e("SDK not init!");
            return;
        }
        CdKeyManager.INSTANCE.setLogEnabled(showExchangeCodeResult);
    }

    /**
     * Overload that sends no extra parameters, by passing null for externParam.
     */
    public void verifyRedeemCode(Context context, String redeemCode, IExtensionCallback.IVerifyRedeemCallback listener) {
        verifyRedeemCode(context, redeemCode, null, listener);
    }

    /**
     * Verifies a redeem code for the current game role. It needs setGameUserInfo first, and
     * without it returns with no listener callback. Without login it reports false with an empty
     * message. Otherwise RedeemApi receives uid, token, role, level, VIP, server, code and any
     * extra parameters.
     */
    public void verifyRedeemCode(final Context context, final String redeemCode, final HashMap<String,String> externParam, final IExtensionCallback.IVerifyRedeemCallback listener) {
        Logger.d("ExtensionAPI verifyRedeemCode");
        if(mGameUserInfo == null) {
            Logger.e("FatiguePlatform", "Please invoke OneFunctionSDK.setGameUserInfo before verifyRedeemCode!!!");
            return;
        }
        if(!OneUtil.oneHasLogin()) {
            Logger.e("FatiguePlatform", "verifyRedeemCode not login");
            if (listener != null) {
                Logger.e("FatiguePlatform", "verifyRedeemCode not login");
                listener.verifyRedeem(false, "");
            }
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // mGameUserInfo is read again inside run. A setGameUserInfo(null) made between the
                // check above and this line would make this dereference fail on the main thread.
                RedeemApi.getInstance().verifyRedeemCode(context, mGameUserInfo.uid, mGameUserInfo.token, mGameUserInfo.roleId, mGameUserInfo.lv, mGameUserInfo.vip, mGameUserInfo.serverId, redeemCode, externParam, new IVerifyRedeemCallback() {
                    @Override
                    public void verifyRedeem(boolean success, String message) {
                        if(listener != null) {
                            listener.verifyRedeem(success, message);
                        }
                    }
                });
            }
        });
    }

    /**
     * Private so that only the holder builds the instance. The handler is bound to the main
     * looper, so posted work runs on the UI thread even though the singleton may first be touched
     * from another thread.
     */
    private ExtensionAPI() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
    }
}
