/*
 * Adapts one channel SDK, reached through its Api singleton, to the OneSDKChannelBase framework.
 * The framework's *Impl hooks start channel init, login, pay, logout and quit, and the single
 * HubAction registered in onInitImpl receives every channel result and forwards it to the
 * framework callback stored most recently. A successful channel login starts a second login
 * against OneSDK through loginOneSDK, and only that second step reports onOneSDKLoginSucceed. The
 * uid, order id and order params captured during login and pay are shared between handlers, used
 * for LogChDD reports, and cleared on logout. onInitImpl must run first, because it is the only
 * place that registers the result handler.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkchannel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonOrderParams;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.framework.IChannelInit;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.IChannelLogout;
import com.brimemex.onesdk.onesdkcore.framework.IChannelPay;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKChannelBase;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKDevConfig;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1-SDK渠道实现类
 */
public final class OneSDKChannel extends OneSDKChannelBase {
    // 渠道SDK的日志TAG
    private static final String TAG = "OneSDKChannel";

    // 渠道ID
    private static final int CHANNEL_ID = 172;

    // 渠道名
    private static final String CHANNEL_NAME = "yofun";

    // 渠道SDK版本号
    private static final String CHANNEL_VERSION = "4.7.7";

    // 1-SDK支持的登录协议版本
    private static final String LOGIN_SCHEME_VERSION = "1";

    // 1-SDK支持的支付协议版本
    private static final String PAY_SCHEME_VERSION = "1";

    // 渠道SDK的回调
    private HubAction mAction;
    /**
     * Framework callbacks saved by onLoginImpl, onLogoutImpl, onPayImpl and onKeyDown and read
     * later by the HubAction handlers; each stays null until its method first runs, and later
     * calls overwrite it but nothing ever clears it.
     */
    IChannelLogin mIChannelLogin;
    private IChannelLogout mIChannelLogout;
    private IChannelPay mIChannelPay;
    private IOneSDKAPICallback.IExitCallback mIExitCallBack;

    /**
     * Channel uid, set only after a channel login with non-empty uid and token; it, the last order
     * id and the last order params are reset on logout and are otherwise used only in LogChDD
     * reports.
     */
    private String mUid = "";
    private String mOrderId = "";
    private OneSDKOrderParams mOrderParams = null;

    // 配置渠道SDK的开发环境：境内线上网络，境内语言环境
    @Override
    public OneSDKDevConfig initOneSDKDevEnv() {
        return new OneSDKDevConfig.Builder(DownloadParams.NetMode.MAINLAND_ONLINE)
                .localeMode(OneSDKLocalConfig.LocaleMode.MAINLAND)
                .build();
    }

    // 渠道初始化
    @Override
    public void onInitImpl(final IChannelInit iChannelInit) {

        LogUtil.d(TAG, "进入初始化方法");
        LogChDD.getInstance().ddInit(CHANNEL_ID, CHANNEL_NAME, CHANNEL_VERSION);

        // 设置渠道SDK的回调（初始化、登录、支付、注销、退出）；再次初始化时先注销上一次的回调
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
        // One handler covers every channel result; it reads the stored callback fields when each
        // result arrives, so a result goes to the callback of the most recent request.
        mAction = new HubAction() {
            @Override
            public void onInit(int code, String msg) {
                String str = "code: " + code + " msg: " + msg;
                LogUtil.d(TAG, "onInit: " + str);
                // Only code 0 counts as success; any other code sends a text such as "code: 3 msg:
                // x" to onChannelInitFail.
                if (code == 0) {
                    iChannelInit.onChannelInitSucceed();
                    LogChDD.getInstance().ddInitSuccess();
                } else {
                    iChannelInit.onChannelInitFail(str);
                    LogChDD.getInstance().ddInitFail(code, msg);
                }
            }

            @Override
            public void onSplash() {
                LogUtil.d(TAG, "onSplash: ");
            }

            @Override
            public void onLogin(int code, String msg, UserInfo userInfo) {
                LogUtil.d(TAG, "onLogin: code: " + code + " msg: " + msg + " info : " + userInfo);
                // With code 0 but no stored login callback, nothing is reported at all, not even
                // to LogChDD.
                if (code == 0) {
                    if (mIChannelLogin != null) {
                        if (userInfo == null) {
                            mIChannelLogin.onCommonChannelLoginFail(-1, "param info null");
                            LogChDD.getInstance().ddLoginCHFail(-1, "param info null");
                        } else {
                            String uid = userInfo.getUid();
                            String token = userInfo.getToken();
                            String str = "uid: " + uid + " token: " + token;
                            // The log records only whether the token is empty, not the token
                            // itself.
                            LogUtil.d(TAG, "onLogin: uid: " + uid + " token empty: " + TextUtils.isEmpty(token));
                            // Both uid and token must be non-empty; channel success is reported
                            // first, then the OneSDK login starts, and mUid is set only after that
                            // call.
                            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
                                mIChannelLogin.onCommonChannelLoginSucceed();
                                LogChDD.getInstance().ddLoginCHSuccess(uid);
                                oneSDKLogin(uid, token);
                                mUid = uid;
                            } else {
                                mIChannelLogin.onCommonChannelLoginFail(-1, str);
                                LogChDD.getInstance().ddLoginCHFail(-1, "uid or token null");
                            }
                        }
                    }
                } else {
                    // 9002 goes to the cancelled callback; every other non-zero code is passed
                    // through unchanged as a failure.
                    if (code == 9002) {
                        // 用户取消
                        if (mIChannelLogin != null) {
                            mIChannelLogin.onCommonChannelLoginCancelled();
                        }
                        LogChDD.getInstance().ddLoginCHCancel();
                    } else {
                        // 登录失败
                        if (mIChannelLogin != null) {
                            mIChannelLogin.onCommonChannelLoginFail(code, msg);
                        }
                        LogChDD.getInstance().ddLoginCHFail(code, msg);
                    }
                }
            }

            @Override
            public void onPay(int code, String msg, PayInfo payInfo) {
                LogUtil.d(TAG, "onPay: code: " + code + " msg: " + msg + " info : " + payInfo);
                // The result is matched to the order stored by the latest onPayImpl; after a
                // logout, mOrderId is "" and getPayPrintInfo returns "" for the null params, so
                // the report carries no order data.
                if (code == 0) {
                    if (mIChannelPay != null) {
                        mIChannelPay.onCommonChannelPaySucceed();
                    }
                    LogChDD.getInstance().ddPaySuccess(mOrderId, getPayPrintInfo(mOrderParams), mUid);
                } else {
                    if (code == 9002) {
                        // 用户取消
                        if (mIChannelPay != null) {
                            mIChannelPay.onCommonChannelPayCancelled();
                        }
                        LogChDD.getInstance().ddPayCancel(mOrderId, getPayPrintInfo(mOrderParams), mUid);
                    } else {
                        // 支付失败
                        if (mIChannelPay != null) {
                            mIChannelPay.onCommonChannelPayFail(code, msg);
                        }
                        LogChDD.getInstance().ddPayFail(code, msg, mOrderId, getPayPrintInfo(mOrderParams), mUid);
                    }
                }
            }

            @Override
            public void onLogout(int code) {
                LogUtil.d(TAG, "onLogout: " + code);
                // The code argument is only logged, so every logout is treated as a success. If
                // onLogoutImpl never ran, onesdkChannelLogoutSuccess is used instead; because
                // mIChannelLogout is never cleared, every logout after the first requested one
                // takes the first branch, even those the channel starts itself.
                if (mIChannelLogout != null) {
                    mIChannelLogout.onChannelLogoutSucceed();
                } else {
                    onesdkChannelLogoutSuccess();
                }
                LogChDD.getInstance().ddLogoutSuccess();
                // Session state is cleared so that later LogChDD reports carry no stale uid or
                // order.
                mUid = "";
                mOrderParams = null;
                mOrderId = "";
            }

            @Override
            public void onQuit(boolean realQuit) {
                LogUtil.d(TAG, "onQuit: " + realQuit);
                // When realQuit is false, nothing is done and the game keeps running.
                if (realQuit) {
                    // 渠道确认退出
                    if (mIExitCallBack != null) {
                        LogUtil.d(TAG, "onQuit: mIExitCallBack not null");
                        mIExitCallBack.onChannelHasExitView();
                    } else {
                        // 兜底处理，直接退出整个进程
                        LogUtil.d(TAG, "onQuit: mIExitCallBack null");
                        // When no exit callback was stored by onKeyDown, the activity is finished
                        // and the process is ended directly.
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                        System.exit(0);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean isShowing) {
                LogUtil.d(TAG, "onIsShowingSdkUi: " + isShowing);
            }
        };
        // The handler is registered before init, so it is already in place when init reports its
        // result through onInit.
        Api.getInstance().register(mAction);

        Api.getInstance().init(getActivity());

        // 显示渠道的启动页Logo
        Api.getInstance().displayChannelLogo(getActivity(), 0, null);
    }

    /**
     * 渠道登录接口，渠道登录成功后调用loginOneSDK函数进行OneSDK登录
     *
     * @param iChannelLogin
     */
    @Override
    public void onLoginImpl(IChannelLogin iChannelLogin) {
        LogUtil.d(TAG, "onLoginImpl: ");

        // The callback is stored before the channel login starts, so onLogin can find it when the
        // result arrives.
        mIChannelLogin = iChannelLogin;

        LogChDD.getInstance().ddLogin();

        Api.getInstance().login(getActivity());
    }

    /**
     * Second login step: passes the channel uid and token to loginOneSDK and maps its outcome to
     * onOneSDKLoginSucceed or onOneSDKLoginFail. The extraOne value returned on success is only
     * logged.
     */
    private void oneSDKLogin(String uid, String token) {
        LogUtil.d(TAG, "oneSDKLogin: ");
        CommonLoginParams commonLoginParams = new CommonLoginParams();
        commonLoginParams.setChannelUid(uid);
        commonLoginParams.setChannelToken(token);
        loginOneSDK(getActivity(), commonLoginParams, new IOneSDKChannelLogin() {

            @Override
            public void onOneSDKChannelLoginSucceed(final String extraOne) {
                LogUtil.d(TAG, "onOneSDKLoginSucceed: extraOne :" + extraOne);
                // OneSDK渠道登录成功后的相关逻辑
                if (mIChannelLogin != null) {
                    mIChannelLogin.onOneSDKLoginSucceed();
                }
                // Reports the uid captured by the enclosing call, not the mUid field.
                LogChDD.getInstance().ddLoginOneSuccess(uid);
            }

            @Override
            public void onOneSDKChannelLoginFailed(final int errorCode, final String msg) {
                LogUtil.d(TAG, "onOneSDKChannelLoginFailed errorCode:" + errorCode + "\n msg:" + msg);
                // OneSDK渠道登录失败后的相关逻辑
                if (mIChannelLogin != null) {
                    mIChannelLogin.onOneSDKLoginFail(errorCode, msg);
                }
                LogChDD.getInstance().ddLoginOneFail(errorCode, msg);
            }
        });
    }

    /**
     * 支付初始化接口，将参数对象转换为渠道所需类型
     *
     * @param oneSDKOrderParams
     * @return
     */
    @Override
    public BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams) {
        // 将参数对象转换为渠道所需类型
        CommonOrderParams ol = new CommonOrderParams(oneSDKOrderParams);

        // getPayPrintInfo accepts null params, and mUid is "" if no channel login has succeeded
        // yet.
        LogChDD.getInstance().ddPayInit(getPayPrintInfo(oneSDKOrderParams), mUid);

        return ol;
    }

    /**
     * 渠道支付逻辑实现接口
     *
     * @param orderParams
     */
    @Override
    public void onPayImpl(OneSDKOrderParams orderParams, String extraOne, IChannelPay iChannelPay) {
        LogUtil.d(TAG, "onPayImpl: orderParams: " + orderParams + " \nextraOne: " + extraOne);

        // The callback is stored before any checks, so both the early notifyUrl failure and the
        // later onPay result reach this request.
        mIChannelPay = iChannelPay;

        // The order id comes from the base class; it is sent to the channel as the game order id
        // and kept in mOrderId for the result reports.
        String orderNo = getOneSDKOrderId();
        LogChDD.getInstance().ddPay(orderNo, getPayPrintInfo(orderParams), mUid);

        // These are stored before the notifyUrl check, so even a request that fails below replaces
        // the previous order in later reports.
        mOrderParams = orderParams;
        mOrderId = orderNo;

        PayInfo payInfo = new PayInfo();
        // 订单号
        payInfo.setGameOrderId(orderNo);
        // 商品id
        payInfo.setGoodsId(orderParams.getProductId());
        // 商品名
        payInfo.setGoodsName(getNotNullString(orderParams.getProductName()));
        // 商品数量，固定为1
        payInfo.setGoodsCount(1);
        // 商品价格
        int price = orderParams.getPrice();
        // The count is fixed at 1, so one price fills the goods price, order price and actual
        // price; a price of 600 gives 600 in all three fields.
        payInfo.setGoodsPrice(price);
        // 订单金额
        payInfo.setOrderPrice(price);
        // 实际支付价格
        payInfo.setActualPrice(price);
        // 货币类型 人民币
        payInfo.setCurrency("CNY");

        // 回调地址从extraOne中读取
        String notifyUrl = "";
        // extraOne must be JSON object text holding notifyUrl. Invalid JSON prints the exception
        // and leaves notifyUrl empty, and optString also returns an empty string when the key is
        // missing.
        try {
            notifyUrl = new JSONObject(extraOne).optString("notifyUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without a notify URL the channel pay call is skipped, and the failure goes straight to
        // the callback with code -1.
        if (TextUtils.isEmpty(notifyUrl)) {
            iChannelPay.onCommonChannelPayFail(-1, "notifyUrl empty");
        } else {
            payInfo.setNotifyUrl(notifyUrl);
            // The whole extraOne text is attached as the reserved field, alongside the extracted
            // URL.
            payInfo.setReserved(extraOne);
            Api.getInstance().pay(getActivity(), payInfo);
            LogUtil.d(TAG, "onPayImpl: " + payInfo);
        }
    }

    /**
     * Maps null and empty input to "", so the product name sent to the channel is never null.
     */
    private String getNotNullString(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }


    /**
     * 注销接口逻辑实现
     *
     * @param iChannelLogout
     */
    @Override
    public void onLogoutImpl(IChannelLogout iChannelLogout) {
        LogUtil.d(TAG, "onLogoutImpl: ");

        LogChDD.getInstance().ddLogout();

        mIChannelLogout = iChannelLogout;

        Api.getInstance().logout(getActivity());
    }

    // 返回渠道ID作为主渠道ID
    @Override
    public int getMainChannelId() {
        // The same constant serves as both the main channel id and the channel id.
        return CHANNEL_ID;
    }

    // 返回渠道ID
    @Override
    public int getChannelId() {
        return CHANNEL_ID;
    }

    // 返回渠道名
    @Override
    public String getChannelName() {
        return CHANNEL_NAME;
    }

    // 读取渠道配置参数
    @Override
    public ConfigReader getConfigReader() {
        // A new reader is built on each call, bound to the activity current at that moment.
        return new OneSDKChannelConfigReader(getActivity());
    }

    // 返回渠道SDK的版本号
    @Override
    public String getChannelVersion() {
        return CHANNEL_VERSION;
    }

    /**
     * 是否支持未列明的渠道函数，当前均不支持
     *
     * @param function
     * @return
     */
    @Override
    public boolean commonIsSupportFunction(String function) {
        LogUtil.d(TAG, "commonIsSupportFunction: " + function);
        // Returns false for every function name, whatever its value.
        return false;
    }

    /**
     * 调用未列明的渠道函数
     *
     * @param function
     * @param oneSDKParam
     * @param listeners
     */
    @Override
    public void commonCallFunction(String function, OneSDKParam oneSDKParam, IOneSDKListener... listeners) {
        // Only logs; the listeners are never called, so a caller waiting on them gets no result.
        LogUtil.d(TAG, "commonCallFunction: " + function);
    }

    // 创建角色
    @Override
    protected void submitCreateRoleUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // Base handling runs first; the role data is then uploaded as a role-created event and
        // reported to LogChDD.
        super.submitCreateRoleUserinfo(userinfo, iCompleteCallBack);
        LogUtil.d(TAG, "submitCreateRoleUserinfo: " + userinfo);
        uploadGameEvent(GameEventType.ROLE_CREATE_SUCCESS, userinfo);
        LogChDD.getInstance().ddCreateRole(getRolePrintInfo(userinfo), mUid);
    }

    /**
     * Converts role info into the channel's event record and uploads it; null info is only logged.
     * Level and VIP are parsed only when every character is a digit: "12" gives 12, while "-3" or
     * "12a" gives 0. An all-digit value too large for int, such as "99999999999", makes parseInt
     * throw; the exception is caught and leaves that value, and any value not yet parsed, at 0.
     */
    private void uploadGameEvent(GameEventType type, OneSDKUserInfo info) {
        LogUtil.d(TAG, "uploadGameEvent: type: " + type);
        if (info == null) {
            Log.e(TAG, "uploadGameEvent: info null");
            return;
        }
        int lv = 0;
        int vip = 0;
        try {
            if (isNumeric(info.getLv())) {
                lv = Integer.parseInt(info.getLv());
            }
            if (isNumeric(info.getVip())) {
                vip = Integer.parseInt(info.getVip());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fields the role info does not carry (role type, party, power and money) are sent as
        // empty strings or zero, and the server id is the zone id turned into a string.
        GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                .eventType(type)
                .roleId(info.getRoleId())
                .roleName(info.getRoleName())
                .roleLevel(lv)
                .serverId(info.getZoneId() + "")
                .serverName(info.getZoneName())
                .roleType("")
                .partyName("")
                .powerNum(0L)
                .gameVipLevel(vip)
                .gameMoney(0L)
                .build();
        Api.getInstance().uploadGameEventInfo(getActivity(), gameEventInfo);
        LogUtil.d(TAG, "uploadGameEvent: " + gameEventInfo);
    }

    /**
     * True only for a non-null, non-empty string whose every char passes Character.isDigit, so a
     * sign, a space or a decimal point returns false.
     */
    public boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // 进入服务器
    @Override
    protected void submitEnterServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        LogUtil.d(TAG, "submitEnterServerUserinfo: " + userinfo);
        super.submitEnterServerUserinfo(userinfo, iCompleteCallBack);
        // Entering a server is uploaded as a login-success event; unlike the other submit methods,
        // this one logs before calling the base.
        uploadGameEvent(GameEventType.LOGIN_SUCCESS, userinfo);
        LogChDD.getInstance().ddEnterServerRole(getRolePrintInfo(userinfo), mUid);
    }

    // 角色升级
    @Override
    protected void submitLevelUpUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.submitLevelUpUserinfo(userinfo, iCompleteCallBack);
        LogUtil.d(TAG, "submitLevelUpUserinfo: " + userinfo);
        // Level-ups upload an event but send nothing to LogChDD.
        uploadGameEvent(GameEventType.ROLE_UPGRADE, userinfo);
    }

    // 退出服务器
    @Override
    protected void submitExitServerUserinfo(OneSDKUserInfo userinfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // Leaving a server runs only the base handling and a log line; no channel event is
        // uploaded.
        super.submitExitServerUserinfo(userinfo, iCompleteCallBack);
        LogUtil.d(TAG, "submitExitServerUserinfo: " + userinfo);
    }

    /**
     * 按键处理：返回键交给渠道退出流程并返回true，其他按键返回false
     *
     * @param requestCode
     * @param event
     * @param mIExitCallReturn
     * @return
     */
    @Override
    public boolean onKeyDown(int requestCode, KeyEvent event, IOneSDKAPICallback.IExitCallback mIExitCallReturn) {
        LogUtil.d(TAG, "onKeyDown: " + requestCode);
        // The exit callback is replaced on every key press, not only on back, and onQuit later
        // reads whichever callback was stored last.
        mIExitCallBack = mIExitCallReturn;

        // 按返回键时调用渠道退出接口，结果通过onQuit回调
        if (requestCode == KeyEvent.KEYCODE_BACK) {
            // Before init, the channel quit is skipped and the game's own exit view is requested
            // at once; after init, the outcome arrives later through onQuit.
            if (onesdkIsHasInit()) {
                Api.getInstance().quit(getActivity());
            } else {
                mIExitCallReturn.onGameHasExitView();
            }
            // Back is reported as handled in both cases; every other key returns false and is left
            // to normal handling.
            return true;
        }
        return false;
    }

    /**
     * 1-SDK 结束时调用该接口
     *
     * @param iCompleteCallBack
     */
    @Override
    public void onRelease(IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onRelease(iCompleteCallBack);
        LogUtil.d(TAG, "onRelease");
    }

    // 生命周期和Android生命周期一一对应
    @Override
    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        // This and the lifecycle hooks below forward to the base class first and then only log;
        // onDestroy is the only one that also calls the channel Api.
        super.onCreate(savedInstanceState, iCompleteCallBack);
        LogUtil.d(TAG, "onCreate: " + savedInstanceState);
    }

    @Override
    public void onStart(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onStart(completeCallBack);
        LogUtil.d(TAG, "onStart");
    }

    @Override
    public void onRestart(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onRestart(completeCallBack);
        LogUtil.d(TAG, "onRestart");
    }

    @Override
    public void onResume(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onResume(completeCallBack);
        LogUtil.d(TAG, "onResume");
    }

    @Override
    public void onPause(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onPause(completeCallBack);
        LogUtil.d(TAG, "onPause");
    }

    @Override
    public void onStop(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onStop(completeCallBack);
        LogUtil.d(TAG, "onStop");
    }

    @Override
    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onSaveInstanceState(outState, completeCallBack);
        LogUtil.d(TAG, "onSaveInstanceState: " + outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onRestoreInstanceState(savedInstanceState, completeCallBack);
        LogUtil.d(TAG, "onRestoreInstanceState: " + savedInstanceState);
    }

    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onDestroy(completeCallBack);
        LogUtil.d(TAG, "onDestroy");
        // 注销渠道SDK的回调
        if (mAction != null) {
            // mAction keeps its reference after this, so a later onInitImpl unregisters it again
            // before registering a new handler.
            Api.getInstance().unregister(mAction);
        }
    }

    /**
     * 申请权限的回调接口
     *
     * @param activityRequestCode
     * @param permissions
     * @param grantResults
     * @param iCompleteCallBack
     */
    @Override
    public void onRequestPermissionsResult(int activityRequestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback iCompleteCallBack) {
        super.onRequestPermissionsResult(activityRequestCode, permissions, grantResults, iCompleteCallBack);
        // Arrays.toString prints a null array as "null", so this log line also works for null
        // input.
        LogUtil.d(TAG, "onRequestPermissionsResult requestCode: " + activityRequestCode
                + " permissions: " + Arrays.toString(permissions) + " grantResults: " + Arrays.toString(grantResults));
    }

    /**
     * 有新的 Intent 过来的回调
     *
     * @param intent
     * @param completeCallBack
     */
    @Override
    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onNewIntent(intent, completeCallBack);
        LogUtil.d(TAG, "onNewIntent");
        if (intent != null) {
            LogUtil.d(TAG, "onNewIntent: extras: " + intent.getExtras());
        }
    }

    /**
     * Activity结果回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @param completeCallBack
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onActivityResult(requestCode, resultCode, data, completeCallBack);
        LogUtil.d(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode: " + resultCode);
        if (data != null) {
            LogUtil.d(TAG, "onActivityResult: extras: " + data.getExtras());
        }
    }

    /**
     * 当前设备的屏幕一些配置信息发生改变的回调接口
     *
     * @param newConfig
     * @param completeCallBack
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback completeCallBack) {
        super.onConfigurationChanged(newConfig, completeCallBack);
        LogUtil.d(TAG, "onConfigurationChanged");
        if (newConfig != null) {
            LogUtil.d(TAG, "onConfigurationChanged: orientation: " + newConfig.orientation);
        }
    }

    // 浮标相关回调，本渠道仅打印日志

    /**
     * 展示浮标回调，当展示浮标视图时会调用此方法
     */
    @Override
    protected void showFloatViewImpl() {
        LogUtil.d(TAG, "showFloatViewImpl");
    }

    /**
     * 隐藏浮标回调，当隐藏浮标视图时会调用此方法
     */
    @Override
    protected void dismissFloatViewImpl() {
        LogUtil.d(TAG, "dismissFloatViewImpl");
    }

    /**
     * 销毁浮标回调，当销毁浮标视图时会调用此方法
     */
    @Override
    protected void destroyFloatViewImpl() {
        LogUtil.d(TAG, "destroyFloatViewImpl");
    }

    /**
     * 返回OneSDK渠道登录协议版本号
     *
     * @return
     */
    @Override
    protected String getLoginSchemeVersion() {
        return LOGIN_SCHEME_VERSION;
    }

    /**
     * 返回渠道支付协议版本号
     *
     * @return
     */
    @Override
    protected String getPaySchemeVersion() {
        return PAY_SCHEME_VERSION;
    }

    /**
     * Builds a log text from the product, price, role and server fields; null params give "",
     * since mOrderParams is null before the first pay and after logout.
     */
    private String getPayPrintInfo(OneSDKOrderParams orderParams) {
        if (orderParams == null) {
            return "";
        }
        return " productid: " + orderParams.getProductId()
                + " price: " + orderParams.getPrice()
                + " roleid: " + orderParams.getRoleId()
                + " rolename: " + orderParams.getRoleName()
                + " serverid: " + orderParams.getServerId()
                + " servername: " + orderParams.getServerName();
    }

    /**
     * Builds the role log text; serverid and servername come from the zone fields, and null info
     * gives "".
     */
    private String getRolePrintInfo(OneSDKUserInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        return " roleid: " + userInfo.getRoleId()
                + " rolename: " + userInfo.getRoleName()
                + " serverid: " + userInfo.getZoneId()
                + " servername: " + userInfo.getZoneName()
                + " vip: " + userInfo.getVip()
                + " lv: " + userInfo.getLv();
    }
}
