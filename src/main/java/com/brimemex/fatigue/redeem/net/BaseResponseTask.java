/*
 * Builds and runs one request that posts a user id, token, role id and server id to the URL from
 * DomainConfig.getValidateTokenUrl(). The request goes through a RedeemRequestSender, which signs
 * it. create fills the RequestCommon and BaseTask.execute sends it. The reply or error comes back
 * through onSucceed or onFailed, which forward it to the single ResultCallback given at creation.
 */
package com.brimemex.fatigue.redeem.net;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;

public class BaseResponseTask extends com.brimemex.fatigue.task.BaseTask<BaseResponseCommon> {

    private RequestCommon common;
    private ResultCallback callback;

    public BaseResponseTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getValidateTokenUrl(), BaseResponseCommon.class, new RedeemRequestSender(context));
        this.common = common;
        this.callback = callback;
    }


    @Override
    public RequestCommon getCommon() {
        return common;
    }

    /**
     * The gameId argument is stored as the server id, not as a game id on the RequestCommon.
     * Unlike in UserRoleInfoTask, it is set even when negative.
     */
    public static BaseResponseTask create(Context context, int platformId, String tag, String roleId,
                                          int gameId, String uin, String token, ResultCallback callback) {
        RequestCommon common = new RequestCommon(platformId);
        common.setUserId(uin);
        common.setToken(token);
        common.setRoleId(roleId);
        common.setServerId(gameId);
        return new BaseResponseTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(BaseResponseCommon resp) {
        // A null parsed body is turned into a ParseError, so the caller sees it through onError
        // and not onSuccess. The callback is dereferenced on every path, so it must be non-null.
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
