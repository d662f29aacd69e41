/*
 * Forwards two redeem-code requests from the Unity side to the extension API of OneFunctionSDK,
 * with UnityPlayer.currentActivity as the context. Both methods first parse the string server id
 * into an int, falling back to 0, and store it in InternalCache before calling the SDK. Results
 * reach the caller through its own callback, relayed from the SDK callback; the role list is
 * turned into a JSON string on the way.
 */
package com.brimemex.onesdk.bridge.function;

import android.text.TextUtils;

import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.onesdk.bridge.bean.WMOneUserRoleInfo;
import com.brimemex.onesdk.bridge.callback.IGetUserRoleInfoCallback;
import com.brimemex.onesdk.bridge.manager.InternalCache;
import com.brimemex.onesdk.bridge.utils.OneBridgeLog;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemCodeBridge {
    private static final String TAG = "---RedeemCodeBridge---";

    private RedeemCodeBridge() {
    }

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily, and JVM class initialisation makes that creation happen once even across
     * threads.
     */
    private static class Holder {
        public static final RedeemCodeBridge INSTANCE = new RedeemCodeBridge();
    }

    public static RedeemCodeBridge getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 提交兑换码
     *
     * @param redeemCode 兑换码
     * @param uid 用户Id
     * @param roleId 角色Id
     * @param serverId 服务器Id
     * @param roleName 角色昵称
     * @param roleLevel 角色等级
     * @param vipLevel VIP等级
     * @param extraJson 扩展字段，格式为{"key1":"value1","key2":"value2"......}
     * @param verifyCallback 兑换结果回调
     */
    public void verifyRedeemCode(final String redeemCode,
                                 final String uid,
                                 final String roleId,
                                 final String serverId,
                                 final String roleName,
                                 final String roleLevel,
                                 final String vipLevel,
                                 final String extraJson,
                                 final IExtensionCallback.IVerifyRedeemCallback verifyCallback) {
        OneBridgeLog.d("verifyRedeemCode start:");
        OneBridgeLog.d("verifyRedeemCode redeemCode=" + redeemCode + ", extraJson=" + extraJson);
        // Extra fields are copied into a flat map of string values; for example
        // {"channel":"a","count":2} gives channel to "a" and count to "2", because Android's
        // getString converts numbers to strings.
        HashMap<String, String> extraInfoMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(extraJson);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extraInfoMap.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // For example "101" parses to 101, while a non-numeric or null serverId such as "s1" logs
        // an error and becomes 0.
        int tempServerId;
        try {
            tempServerId = Integer.parseInt(serverId);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "setGameUserInfo error serverId=" + serverId);
            tempServerId = 0;
        }
        // The role details are cached before the SDK call, with the server id already parsed to an
        // int.
        InternalCache.getInstance().updateGameRoleInfo(uid,
                roleId,
                tempServerId,
                roleName,
                roleLevel,
                vipLevel);
        // The wrapper passes the success flag and message to the caller's callback unchanged.
        OneFunctionSDK.extensionAPI().verifyRedeemCode(UnityPlayer.currentActivity,
                redeemCode,
                extraInfoMap,
                new IExtensionCallback.IVerifyRedeemCallback() {
                    @Override
                    public void verifyRedeem(boolean success, String errMsg) {
                        verifyCallback.verifyRedeem(success, errMsg);
                    }
                });
    }

    /**
     * 获取拥有的角色列表
     *
     * @param serverId 服务器id
     * @param roleInfoCallback 角色列表回调
     */
    public void getUserRoleInfoList(final String serverId, final IGetUserRoleInfoCallback roleInfoCallback) {
        OneBridgeLog.d("getUserRoleInfoList start:");
        // Uses the same parse rules as verifyRedeemCode; the fallback 0 is also the server id sent
        // to the SDK below.
        int tempServerId;
        try {
            tempServerId = Integer.parseInt(serverId);
        } catch (NumberFormatException e) {
            LogUtil.e(TAG, "setGameUserInfo error serverId=" + serverId);
            tempServerId = 0;
        }
        // Only the server id is supplied here; the other role fields are passed as null.
        InternalCache.getInstance().updateGameRoleInfo(null,
                null,
                tempServerId,
                null,
                null,
                null);
        OneFunctionSDK.extensionAPI().getUserRoleInfoList(UnityPlayer.currentActivity,
                tempServerId,
                new IExtensionCallback.IGetUserRoleInfoCallback() {
                    @Override
                    public void onGetUserRoleInfo(int code, String message, List<UserRoleInfoResult.UserRoleInfoBean> userRoleInfoBeanList) {
                        LogUtil.d(TAG, "onGetUserRoleInfo code=" + code + ", msg=" + message);
                        if (roleInfoCallback != null) {
                            // A null or empty message reaches the game side as an empty string.
                            String errMsg = TextUtils.isEmpty(message) ? "" : message;
                            roleInfoCallback.onGetUserRoleInfo(code,
                                    errMsg,
                                    WMOneUserRoleInfo.toWMOneUserRoleInfoJson(userRoleInfoBeanList));
                        }
                    }
                });
    }
}
