/*
 * Requests a credential result for a branch name from the URL DomainConfig.getCredentialUrl()
 * returns, through a CommonRequester. create reads the user id and token from OneUtil at creation
 * time, so those values are sent even if they change before execute. BaseTask.execute then sends
 * the request, and the outcome reaches the ResultCallback through onSucceed or onFailed.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.extension.net.bean.CredentialResult;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;

public class CredentialTask extends BaseTask<CredentialResult> {

    /**
     * Short tag passed to Logger in place of the FatiguePlatform tag that other tasks use.
     */
    private static final String TAG = "c";
    private RequestCommon common;
    private ResultCallback callback;

    private CredentialTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getCredentialUrl(), CredentialResult.class, new CommonRequester(context));
        this.common = common;
        this.callback = callback;
    }


    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static CredentialTask create(Context context, int platformId, String tag, String branchName, ResultCallback callback) {
        RequestCommon common = new RequestCommon(platformId);
        common.setUserId(OneUtil.getUserId());
        common.setToken(OneUtil.getToken());
        common.setBranchName(branchName);
        return new CredentialTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(CredentialResult resp) {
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
        // Code 0 alone is not enough: a missing result is reported as a ParseError through
        // onError.
        if(resp.getResult()!=null) {
            callback.onSuccess(resp,resp.getMsg());
        }else {
            onFailed(new ParseError());
        }
    }

    @Override
    protected void onFailed(VolleyError error) {
        // Failures are only mapped and passed on, not logged here; BaseTask's error listener has
        // already logged transport errors.
        int code = ErrorCodeMapper.getErrorCode(error);
        callback.onError(code, error.getMessage());
    }
}
