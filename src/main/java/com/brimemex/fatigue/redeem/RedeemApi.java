/*
 * Sends redeem codes to the server for verification through a process-wide singleton that holds
 * the app id, key and channel id set by init. Both public overloads end in doRedeemVerify. It
 * checks the network, runs RedeemVerifyTask and turns each outcome into one verifyRedeem(success,
 * message) call, plus an analytics event in most cases. init should run first, since the stored
 * values go out with every request.
 */
package com.brimemex.fatigue.redeem;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.certify.util.ToastUtil2;
import com.brimemex.fatigue.redeem.net.RedeemVerifyTask;
import com.brimemex.fatigue.redeem.open.IVerifyRedeemCallback;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;

import java.util.HashMap;

public class RedeemApi {

    private int mAppId;
    private String mAppKey;
    private int mChannelId;

    /**
     * The holder class creates the instance on the first getInstance call, and the JVM's class
     * initialization ensures it is created once even across threads.
     */
    private static class RedeemApiHolder {
        public static final RedeemApi instance = new RedeemApi();
    }

    public static RedeemApi getInstance() {
        return RedeemApiHolder.instance;
    }


    private RedeemApi() {

    }

    /**
     * Fields stay 0 or null until this runs, and a later call replaces them for all following
     * requests.
     */
    public void init(int appId, String appKey, int channelId) {
        this.mAppId = appId;
        this.mAppKey = appKey;
        this.mChannelId = channelId;
    }

    /**
     * Overload without extra parameters; it delegates with a null extraMap.
     */
    public void verifyRedeemCode(Context context, String userId, String oneToken,
                                 String roleId, String roleLevel, String vipLevel, int serverId, String redeemCode,
                                 IVerifyRedeemCallback verifyCallback) {
        Logger.debug("FatiguePlatform", "verifyRedeemCode userId=" + userId);

        verifyRedeemCode(context, userId, oneToken, roleId, roleLevel, vipLevel,
                serverId, redeemCode, null, verifyCallback);
    }

    public void verifyRedeemCode(Context context, String userId, String oneToken,
                                 String roleId, String roleLevel, String vipLevel, int serverId, String redeemCode,
                                 HashMap<String, String> extraMap, IVerifyRedeemCallback verifyCallback) {
        // A null callback is only logged; the request still runs, and every later use of the
        // callback is guarded.
        if (verifyCallback == null) {
            Logger.error("FatiguePlatform", "verifyRedeemCode IVerifyRedeemCodeCallback can't be NULL!!!");
        }
        Logger.debug("FatiguePlatform", "verifyRedeemCode userId=" + userId + " roleId=" + roleId
                + " roleLevel=" + roleLevel + " roleVipLevel=" + vipLevel + " serverId=" + serverId
                + " redeemCode=" + redeemCode + " oneToken=" + (TextUtils.isEmpty(oneToken) ? oneToken : "***")
                + " extraMap=" + extraMap);

        doRedeemVerify(context, userId, oneToken, roleId, roleLevel, vipLevel, serverId, redeemCode,
                extraMap, verifyCallback);
    }

    private void doRedeemVerify(Context context, String userId, String oneToken
            , String roleId, String roleLevel, String vipLevel, int serverId, String redeemCode,
                                HashMap<String, String> extraMap, IVerifyRedeemCallback verifyCallback) {
        int netState = NetworkUtils.getInstance(context).getNetworkType();
        // When offline, this returns after a toast and reports a failed result to verifyCallback.
        if (netState == -1) {
            Logger.debug("FatiguePlatform", "doRedeemVerify Network error");
            ToastUtil2.showToast(context, "网络连接超时");
            if (verifyCallback != null) {
                verifyCallback.verifyRedeem(false, "网络连接超时");
            }
            return;
        }

        // The task carries the stored app id, key and channel together with the caller's role,
        // server, user, token, code and extras.
        RedeemVerifyTask.create(context, mAppId, mAppKey, mChannelId
                , roleId, roleLevel, vipLevel, serverId
                , userId, oneToken, redeemCode, extraMap
                , new ResultCallback<BaseResponseCommon>() {
                    @Override
                    public void onError(int code, String msg) {
                        Logger.debug("FatiguePlatform", "doRedeemVerify onError code=" + code + " msg=" + msg);

                        if (verifyCallback != null) {
                            // Code -5 replaces msg with a fixed text and, unlike other codes,
                            // uploads no failure event. Example: code -5 gives verifyRedeem(false,
                            // that text) and no event, while code -1 passes the task's msg through
                            // and uploads verifyRedeemCodeFail.
                            if (code == -5) {
                                msg = "兑换失败，验证超时，请稍后重试";
                            }
                            verifyCallback.verifyRedeem(false, msg);
                        }
                        if (code != -5) {
                            RedeemEventReporter.INSTANCE.reportVerifyFail(context, userId, roleId, redeemCode);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // onFail passes the server's msg unchanged and reports the failure event
                        // even when there is no callback.
                        Logger.debug("FatiguePlatform", "doRedeemVerify onFail code=" + code + " msg=" + msg);
                        if (verifyCallback != null) {
                            verifyCallback.verifyRedeem(false, msg);
                        }
                        RedeemEventReporter.INSTANCE.reportVerifyFail(context, userId, roleId, redeemCode);

                    }

                    @Override
                    public void onSuccess(BaseResponseCommon result, String msg) {
                        Logger.debug("FatiguePlatform", "doRedeemVerify onSuccess code=" + GsonUtil2.toJson(result) +
                                " msg=" + msg);
                        if (verifyCallback != null) {
                            verifyCallback.verifyRedeem(true, msg);
                        }
                        RedeemEventReporter.INSTANCE.reportVerifySuccess(context, userId, roleId, redeemCode);

                    }
                }).execute();
    }

}
