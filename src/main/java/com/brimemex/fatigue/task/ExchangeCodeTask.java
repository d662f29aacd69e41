/*
 * Posts an exchange code with the user id, token and server id to the URL
 * DomainConfig.getExchangeUrl() returns, through a CommonRequester. create fills a one-argument
 * RequestCommon, and the private constructor attaches it. BaseTask.execute sends the request, and
 * each response ends in exactly one of onSuccess, onFail or onError on the callback.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;

public class ExchangeCodeTask extends BaseTask<BaseResponseCommon> {

    private static final String TAG = "c";
    private RequestCommon common;
    private ResultCallback callback;

    private ExchangeCodeTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getExchangeUrl(), BaseResponseCommon.class, new CommonRequester(context));
        this.common = common;
        this.callback = callback;
    }


    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static ExchangeCodeTask create(Context context, int platformId, int gameId, String tag,
                                          String uin, String token, String exchangeCode, ResultCallback callback) {
        // Unlike in QrValidateTask, gameId is stored only as the server id and is not passed to
        // the RequestCommon constructor.
        RequestCommon common = new RequestCommon(platformId);
        common.setUserId(uin);
        common.setToken(token);
        common.setServerId(gameId);
        common.setExchangeCode(exchangeCode);
        return new ExchangeCodeTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(BaseResponseCommon resp) {
        // A null response becomes a ParseError, so it is reported through onError rather than
        // dropped.
        if (resp == null) {
            Logger.error(TAG, "[Net] onSucceed resp null.");
            onFailed(new ParseError());
            return;
        }

        Logger.info(TAG, "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
        // Any non-zero code, positive or negative, counts as a business failure and is passed
        // unchanged to onFail.
        if (resp.getCode() != 0) {
            callback.onFail(resp.getCode(), resp.getMsg());
            return;
        }
        callback.onSuccess(resp,resp.getMsg());
    }

    @Override
    protected void onFailed(VolleyError error) {
        int code = ErrorCodeMapper.getErrorCode(error);
        // The error is logged with its mapped code before the callback runs.
        Logger.info(TAG, "[Net] code: " + code + ", result: " + error);
        callback.onError(code, error.getMessage());
    }
}
