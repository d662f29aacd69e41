/*
 * Fetches a configuration result from the URL DomainConfig.getAceUrl() returns, sending only a
 * platform id and a game id through a CommonRequester. A reply counts as success only if its code
 * is 0 and its result is non-null. On any failure the callback is told first. Then the mapped
 * error code may make DomainConfig switch the ACE domain, using the stored application context.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.ace.bean.AceResultResponse;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;

public class AceConfigTask extends BaseTask<AceResultResponse> {

    private RequestCommon common;
    private ResultCallback callback;
    /**
     * Application context handed to DomainConfig.switchAceDomain; it stays null if the constructor
     * got a null context.
     */
    private Context appContext2;

    private AceConfigTask(Context context, String tag, RequestCommon common, ResultCallback callback) {
        super(context, tag, DomainConfig.getAceUrl(), AceResultResponse.class, new CommonRequester(context));
        this.common = common;
        this.callback = callback;
        if (context != null) {
            this.appContext2 = context.getApplicationContext();
        }
    }

    // Switches the ACE domain for the error codes -6, -5, -3 and -2.
    private void switchDomain(int code){
        // Any other code leaves the domain unchanged. This task's URL was read once in the
        // constructor, so a switch only affects tasks created afterwards.
        Logger.info("FatiguePlatform","[Net] GetAceConfigTask switchDomain errorCode="+code);
        if(code == -6 || code == -5){
            DomainConfig.switchAceDomain(appContext2);
        }else if(code ==-3||code==-2){
            DomainConfig.switchAceDomain(appContext2);
        }
    }

    @Override
    public RequestCommon getCommon() {
        return common;
    }

    public static AceConfigTask create(Context context, int platformId, int gameId, String tag,
                                             ResultCallback callback) {
        RequestCommon common = new RequestCommon(platformId, gameId);
        return new AceConfigTask(context, tag, common, callback);
    }

    @Override
    protected void onSucceed(AceResultResponse resp) {
        if (resp == null) {
            Logger.error("FatiguePlatform", "[Net] onSucceed resp null.");
            onFailed(new ParseError());
            return;
        }

        Logger.info("FatiguePlatform", "[Net] GetAceConfigTask code: " + resp.getCode() + ", message: " + resp.getMsg());
        if (resp.getCode() != 0) {
            callback.onFail(resp.getCode(), resp.getMsg());
            return;
        }
        // Code 0 with a null result is treated as a parse failure. It reaches onError and also
        // passes through switchDomain.
        if(resp.getResult()!=null){
            callback.onSuccess(resp,resp.getMsg());
        }else {
            onFailed(new ParseError());
        }
    }

    @Override
    protected void onFailed(VolleyError error) {
        int code = ErrorCodeMapper.getErrorCode(error);
        // onError runs before switchDomain, so a new AceConfigTask created inside onError still
        // gets the old URL.
        callback.onError(code, error.getMessage());
        Logger.info("FatiguePlatform","[Net] GetAceConfigTask onError code: " + code);
        switchDomain(code);
    }
}
