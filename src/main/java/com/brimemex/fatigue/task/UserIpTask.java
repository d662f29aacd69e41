/*
 * Looks up information for an IP address at the URL DomainConfig.getIpInfoUrl() returns, through a
 * CommonRequester. create reads the user id and token from OneUtil when it runs, adds the ip, and
 * wraps them in a task through the private constructor. BaseTask.execute posts the request, and
 * onSucceed or onFailed report the result to the ResultCallback.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.extension.net.bean.UserIpInfoResult;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;

public class UserIpTask extends BaseTask<UserIpInfoResult> {

    private static final String TAG = "c";
    private RequestCommon common;
    private ResultCallback callback;

    private UserIpTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getIpInfoUrl(), UserIpInfoResult.class, new CommonRequester(context));
        this.common = common;
        this.callback = callback;
    }

    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static UserIpTask create(Context context, int platformId, String tag, String ip, ResultCallback callback) {
        RequestCommon common = new RequestCommon(platformId);
        common.setUserId(OneUtil.getUserId());
        common.setToken(OneUtil.getToken());
        // The ip string is sent as given; no format check is made before the request.
        common.setIp(ip);
        return new UserIpTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(UserIpInfoResult resp) {
        if (resp == null) {
            Logger.error(TAG, "[Net] onSucceed resp null.");
            onFailed(new ParseError());
            return;
        }

        Logger.info(TAG, "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
        if (resp.getCode() != 0) {
            callback.onFail(resp.getCode(), resp.getMsg());
            return;
        }
        // A reply with code 0 but no result is treated like an unparsable body and ends in
        // onError, not onSuccess.
        if(resp.getResult()!=null) {
            callback.onSuccess(resp,resp.getMsg());
        }else {
            onFailed(new ParseError());
        }
    }

    @Override
    protected void onFailed(VolleyError error) {
        // callback is used without a null check, so create must be given a non-null
        // ResultCallback.
        int code = ErrorCodeMapper.getErrorCode(error);
        callback.onError(code, error.getMessage());
    }
}
