package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.VolleyError;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.userterm.net.bean.TipRequestCommon;
import com.brimemex.userterm.net.callback.TipIResponseCallback;

/**
 * Posts to the agree URL. Server code 0 goes to onSuccess and any other code to onFail. Transport
 * errors go to onError.
 */
public class TipCommonRequest extends BaseTipRequest<TipResponseCommon> {

    private static final String LOG_TAG2 = "c";

    private TipRequestCommon request;
    private TipIResponseCallback<TipResponseCommon> callback;

    private TipCommonRequest(Context context, String appKey, TipRequestCommon request, TipIResponseCallback<TipResponseCommon> callback) {
        super(context, appKey, DomainConfig.getTipsAgreeUrl(), TipResponseCommon.class);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public TipRequestCommon getRequest() {
        return request;
    }

    /**
     * The constructor is private, so this is the only way to build one; scene becomes the second
     * TipRequestCommon argument.
     */
    public static TipCommonRequest create(Context context, int gameId, String appKey, int scene, TipIResponseCallback<TipResponseCommon> callback) {
        TipRequestCommon request = new TipRequestCommon(gameId, scene);
        TipCommonRequest commonRequest = new TipCommonRequest(context, appKey, request, callback);
        return commonRequest;
    }

    @Override
    protected void handleResponse(TipResponseCommon response) {
        Logger.debug(LOG_TAG2, "code: " + response.getCode() + ", message: " + response.getMsg());
        if (response.getCode() == 0) {
            callback.onSuccess(response);
        } else {
            callback.onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    protected void handleError(VolleyError volleyError) {
        // callback is used without a null check, so create must be given a non-null callback.
        int code = ErrorCodeMapper.getErrorCode(volleyError);
        callback.onError(code, volleyError.getMessage());
    }
}
