/*
 * Asks the URL from DomainConfig.getRolesUrl() for a user's role information, sending the user id,
 * the token and optionally a server id through a RedeemRequestSender. create builds the
 * RequestCommon, BaseTask.execute posts it, and onSucceed or onFailed hand the outcome to the
 * ResultCallback. The constructor is public, so a caller may also supply its own RequestCommon.
 */
package com.brimemex.fatigue.redeem.net;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.redeem.net.bean.UserRoleInfoResult;
import com.brimemex.fatigue.util.Logger;

public class UserRoleInfoTask extends com.brimemex.fatigue.task.BaseTask<UserRoleInfoResult> {

    private RequestCommon common;
    private ResultCallback callback;

    public UserRoleInfoTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getRolesUrl(), UserRoleInfoResult.class, new RedeemRequestSender(context));
        this.common = common;
        this.callback = callback;
    }


    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static UserRoleInfoTask create(Context context, int platformId, String tag, int gameId,
                                          String uin, String token, ResultCallback callback) {
        RequestCommon common = new RequestCommon(platformId);
        common.setUserId(uin);
        common.setToken(token);

        // A negative gameId such as -1 leaves the server id unset on the RequestCommon, while 0
        // and up are stored.
        if(gameId>=0) {
            common.setServerId(gameId);
        }
        return new UserRoleInfoTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(UserRoleInfoResult resp) {
        // A null parsed response is reported as a ParseError through onFailed, so the callback
        // receives onError with the mapped code.
        if (resp == null) {
            Logger.error("FatiguePlatform", "[Net] onSucceed resp null.");
            onFailed(new ParseError());
            return;
        }

        Logger.info("FatiguePlatform", "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
        if (resp.getCode() != 0) {
            callback.onFail(resp.getCode(), resp.getMsg());
            return;
        }
        callback.onSuccess(resp, resp.getMsg());
    }

    @Override
    protected void onFailed(VolleyError error) {
        int code = ErrorCodeMapper.getErrorCode(error);
        Logger.info("FatiguePlatform", "[Net] code: " + code + ", result: " + error);
        callback.onError(code, error.getMessage());
    }
}
