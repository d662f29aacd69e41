/*
 * Keeps per-process state for the redeem feature: the last user id and token pair the server
 * accepted, and a three-minute cache of the user's role list. validateToken skips the request when
 * that pair was already accepted, and only a successful reply records a pair. getUserRoleInfoList
 * answers from the cache while it is fresh for the same user. Otherwise it queries
 * UserRoleInfoTask and, on failure, still returns any held roles with code 0. init must set the
 * app id and key first, and validateToken refuses to run without them.
 */
package com.brimemex.fatigue.redeem;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.redeem.net.BaseResponseTask;
import com.brimemex.fatigue.redeem.net.UserRoleInfoTask;
import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.brimemex.fatigue.redeem.open.IGetUserRoleInfoCallback;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class RedeemDataManager {

    /**
     * 180000 ms is three minutes, counted from when the last role query was sent.
     */
    private static final long ROLE_CACHE_TTL_MS = 180000L;

    /**
     * roleQueryUserId is the user whose roles last loaded successfully, and roleCacheTime marks
     * when the last query was sent. roleCacheValid becomes true only on a successful query, and
     * false after a failure or a user switch that clears a non-empty list.
     */
    private String roleQueryUserId;
    private long roleCacheTime;
    private boolean roleCacheValid;
    private int appId;
    private String appKey;
    /**
     * Last user id and token pair the server accepted; only the success branch of doValidateToken
     * sets them.
     */
    private String cachedUserId;
    private String cachedOneToken;

    /**
     * Last non-empty role list from the server; callers receive this field itself, not a copy.
     */
    private List<UserRoleInfoResult.UserRoleInfoBean> roleInfoList = new ArrayList<>();


    private static class RedeemDataManagerHolder {
        public static final RedeemDataManager instance = new RedeemDataManager();
    }

    public static RedeemDataManager getInstance() {
        return RedeemDataManagerHolder.instance;
    }

    private RedeemDataManager() {
    }

    public void init(int appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public void validateToken(Context context, String userId, String oneToken, String roleId, int serverId) {
        // An app id of 0 or a missing key, user id or token means nothing is sent; the token is
        // masked as *** in the log only when non-empty.
        if (appId == 0 || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(oneToken)) {
            Logger.error("FatiguePlatform", "validateToken empty mAppId=" + appId
                    + " userId=" + userId + " oneToken=" + (TextUtils.isEmpty(oneToken) ? oneToken : "***"));
            return;
        }
        // An already accepted pair is skipped. A pair that failed was never stored, so it is sent
        // again on the next call.
        if (userId.equals(cachedUserId) && oneToken.equals(cachedOneToken)) {
            Logger.debug("FatiguePlatform", "validateToken cache");
            return;
        }
        doValidateToken(context, userId, oneToken, roleId, serverId);
    }


    /**
     * Errors and failures are only logged, and nothing is reported back to the caller.
     */
    private void doValidateToken(Context context, final String userId, final String oneToken, String roleId, int serverId) {
        BaseResponseTask.create(context, appId, appKey, roleId, serverId, userId, oneToken, new ResultCallback<BaseResponseCommon>() {
            @Override
            public void onError(int code, String msg) {
                Logger.debug("FatiguePlatform", "doValidateToken onError code=" + code + " msg=" + msg);
            }

            @Override
            public void onFail(int code, String msg) {
                Logger.debug("FatiguePlatform", "doValidateToken onFail code=" + code + " msg=" + msg);

            }

            @Override
            public void onSuccess(BaseResponseCommon result, String msg) {
                Logger.debug("FatiguePlatform", "doValidateToken onSuccess msg=" + msg);
                cachedUserId = userId;
                cachedOneToken = oneToken;
            }
        }).execute();
    }


    /**
     * 请求失败时，若roleInfoList有缓存则以code=0返回缓存，否则返回错误码
     */
    public void getUserRoleInfoList(Context context, final String userId, String oneToken, int serverId
            , final IGetUserRoleInfoCallback callback) {
        // A missing user id or token returns code -1 with whatever list is held, without sending a
        // request.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(oneToken)) {
            if (callback != null) {
                callback.onGetUserRoleInfo(-1, null, roleInfoList);
            }
            Logger.debug("FatiguePlatform", "getUserRoleInfoList param null");
            return;
        }
        // 切换了UID，则清除角色列表缓存
        if (!userId.equals(roleQueryUserId) && roleInfoList != null && roleInfoList.size() > 0) {
            roleInfoList.clear();
            roleCacheValid = false;
            Logger.debug("FatiguePlatform", "getUserRoleInfoList uid switch cache");
        }
        if (roleCacheValid && userId.equals(roleQueryUserId)) {  // 3分钟内只返回上次角色列表查询的结果
            long currentTime = System.currentTimeMillis();
            long timeInterval = currentTime - roleCacheTime;
            Logger.debug("FatiguePlatform", "getUserRoleInfoList timeInterval=" + timeInterval);
            // Example: with a query sent at time t, a call at t+120000 gives 120000-180000 =
            // -60000, so the cache is returned; at t+200000 the difference is 20000 and a new
            // query is sent.
            if (timeInterval - ROLE_CACHE_TTL_MS <= 0L) {
                Logger.debug("FatiguePlatform", "getUserRoleInfoList return cache timeInterval=" + (System.currentTimeMillis() - roleCacheTime));
                Logger.debug("FatiguePlatform", "getUserRoleInfoList return cache mUserRoleInfoBeanList=" + GsonUtil2.toJson(roleInfoList));
                if (callback != null) {
                    callback.onGetUserRoleInfo(0, null, roleInfoList);
                }
                return;
            }
        }

        // The timestamp is taken when the query is sent, so the three minutes count from the
        // request, not from the reply.
        roleCacheTime = System.currentTimeMillis();
        UserRoleInfoTask.create(context, appId, appKey, serverId, userId, oneToken, new ResultCallback<UserRoleInfoResult>() {
            @Override
            public void onError(int code, String msg) {
                // Any error invalidates the cache so the next call queries again, yet a non-empty
                // held list is still returned with code 0 and no message; only an empty list
                // yields code 10000 with a fixed message.
                roleCacheValid = false;

                RedeemEventReporter.INSTANCE.reportQueryRoleListFail(context, userId, code, msg);
                Logger.debug("FatiguePlatform", "getUserRoleInfoList onError code=" + code + " msg=" + msg);
                if (callback != null) {
                    if (roleInfoList != null && roleInfoList.size() > 0) {
                        Logger.debug("FatiguePlatform", "getUserRoleInfoList onError cache");
                        callback.onGetUserRoleInfo(0, null, roleInfoList);
                    } else {
                        msg = "查询超时，请稍后重试";
                        callback.onGetUserRoleInfo(10000, msg, roleInfoList);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                roleCacheValid = false;

                RedeemEventReporter.INSTANCE.reportQueryRoleListFail(context, userId, code, msg);
                Logger.debug("FatiguePlatform", "getUserRoleInfoList onFail code=" + code + " msg=" + msg);
                if (callback != null) {
                    if (roleInfoList != null && roleInfoList.size() > 0) {
                        Logger.debug("FatiguePlatform", "getUserRoleInfoList onFail cache");
                        callback.onGetUserRoleInfo(0, null, roleInfoList);
                    } else {
                        // Unlike onError, an empty list here passes the server's own code and msg
                        // through.
                        callback.onGetUserRoleInfo(code, msg, roleInfoList);
                    }
                }
            }

            @Override
            public void onSuccess(UserRoleInfoResult result, String msg) {
                roleCacheValid = true;

                Logger.debug("FatiguePlatform", "getUserRoleInfoList onSuccess msg=" + msg
                        + " result=" + GsonUtil2.toJson(result));
                // A missing or empty role list in the reply keeps the previously held entries,
                // which are then returned with code 0.
                roleQueryUserId = userId;

                if (result != null && result.getResult() != null
                        && result.getResult().size() > 0) {
                    roleInfoList = result.getResult();

                }
                if (callback != null) {
                    callback.onGetUserRoleInfo(0, null, roleInfoList);
                }
            }
        }).execute();
    }


}
