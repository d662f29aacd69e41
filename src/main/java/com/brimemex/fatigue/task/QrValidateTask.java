/*
 * Posts a QR value with the user id and token to the URL DomainConfig.getBindLoginQrUrl() returns,
 * through a CommonRequester. gameId goes into the two-argument RequestCommon constructor. create
 * is the only entry point because the constructor is private. After BaseTask.execute sends the
 * request, the reply is sorted by its code into onSuccess or onFail, and transport or parse errors
 * go to onError.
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

public class QrValidateTask extends BaseTask<BaseResponseCommon> {

    private RequestCommon common;
    private ResultCallback callback;

    private QrValidateTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getBindLoginQrUrl(), BaseResponseCommon.class, new CommonRequester(context));
        this.common = common;
        this.callback = callback;
    }


    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static QrValidateTask create(Context context, int platformId, int gameId, String tag,
                                              String uin, String token, String qrvalue, ResultCallback callback) {
        RequestCommon common = new RequestCommon(platformId, gameId);
        common.setUserId(uin);
        common.setToken(token);
        common.setQrValue(qrvalue);
        return new QrValidateTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(BaseResponseCommon resp) {
        // Null means nothing could be parsed. It is reported as a ParseError via onFailed, so the
        // callback gets onError.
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
        // Code 0 is enough here; unlike CredentialTask, this class does not check for a result
        // body.
        callback.onSuccess(resp,resp.getMsg());
    }

    @Override
    protected void onFailed(VolleyError error) {
        // Nothing is logged here; the mapped code and the error message are passed on as they are.
        int code = ErrorCodeMapper.getErrorCode(error);
        callback.onError(code, error.getMessage());
    }
}
