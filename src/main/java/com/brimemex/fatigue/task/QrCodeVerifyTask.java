/*
 * Sends a QR code value to be checked and passes the parsed reply to a ResultCallback. create
 * packs the app id, channel, user id, open id (as the token) and QR value into a RequestCommon.
 * The constructor binds the task to the check-QR URL and sets QrInfoResponse as the reply type. A
 * reply reaches onSuccess only when its code is 0 and it carries a result. Other codes go to
 * onFail. A missing reply or result becomes a ParseError sent through onFailed, so every outcome
 * ends in exactly one callback method.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.qrcode.net.bean.QrInfoResponse;
import com.brimemex.fatigue.util.Logger;

public class QrCodeVerifyTask extends BaseTask<QrInfoResponse> {

    private RequestCommon request;
    private ResultCallback callback;

    private QrCodeVerifyTask(Context context, String apiName, RequestCommon request, ResultCallback callback) {
        super(context, apiName, DomainConfig.getCheckQrUrl(), QrInfoResponse.class, new CommonRequester(context));
        this.request = request;
        this.callback = callback;
    }

    @Override
    public RequestCommon getCommon() {
        return request;
    }

    public static QrCodeVerifyTask create(final Context context, int appId, int channelId,
                                          String apiName, String userId, String openId, String qrValue,
                                          final ResultCallback callback) {
        RequestCommon reqData = new RequestCommon(appId, channelId);
        // 设置请求数据
        reqData.setUserId(userId);
        reqData.setToken(openId);
        reqData.setQrValue(qrValue);
        return new QrCodeVerifyTask(context, apiName, reqData, callback);
    }

    @Override
    protected void onSucceed(QrInfoResponse response) {
        // A null reply is handled like a transport failure, so the caller gets onError with a
        // mapped code instead of no callback at all.
        if (response == null) {
            Logger.logError("FatiguePlatform","[Net] onSucceed resp null.");
            onFailed(new ParseError());
            return;
        }
        Logger.log("FatiguePlatform","[Net] onSucceed code: " + response.getCode() + ", message: " + response.getMsg());
        if (response.getCode() == 0) {
            if (response.getResult() != null) {
                callback.onSuccess(response, response.getMsg());
            } else {
                // Code 0 with a null result is treated as unparsable rather than as success, so
                // onSuccess never receives a reply without a result.
                onFailed(new ParseError());
            }
        } else {
            callback.onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    protected void onFailed(VolleyError error) {
        // Volley errors, including the ParseError made in onSucceed, become an int code through
        // ErrorCodeMapper before reaching onError.
        int code = ErrorCodeMapper.getErrorCode(error);
        callback.onError(code, error.getMessage());
    }
}
