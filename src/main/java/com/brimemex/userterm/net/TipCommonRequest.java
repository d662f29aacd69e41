/*
 * Sends a RequestCommon built from a game id and scene to the tips-agree URL and reads a
 * BaseResponseCommon reply. A reply with code 0 goes to the callback's onSuccess. Any other code
 * goes to onFail with the server's code and message. Transport or parse failures from Volley go to
 * onError with a code produced by ErrorCodeMapper. The callback gets one of these three calls per
 * execute.
 */
package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.BaseResponseCommon;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.userterm.net.callback.TipIResponseCallback;

public class TipCommonRequest extends BaseTipRequest<BaseResponseCommon> {

    private static final String LOG_TAG2 = "c";

    private RequestCommon request;
    private TipIResponseCallback<BaseResponseCommon> callback;

    private TipCommonRequest(Context context, String appKey, RequestCommon request, TipIResponseCallback<BaseResponseCommon> callback) {
        super(context, appKey, DomainConfig.getTipsAgreeUrl(), BaseResponseCommon.class);
        this.request = request;
        this.callback = callback;
    }

    @Override
    public RequestCommon getRequest() {
        return request;
    }

    /**
     * The constructor is private, so this is the only way to build one; scene becomes the second
     * RequestCommon argument.
     */
    public static TipCommonRequest create(Context context, int gameId, String appKey, int scene, TipIResponseCallback<BaseResponseCommon> callback) {
        RequestCommon request = new RequestCommon(gameId, scene);
        TipCommonRequest commonRequest = new TipCommonRequest(context, appKey, request, callback);
        return commonRequest;
    }

    @Override
    protected void handleResponse(BaseResponseCommon response) {
        Logger.debug(LOG_TAG2, "code: " + response.getCode() + ", message: " + response.getMsg());
        // Only code 0 counts as success; every non-zero code, including negatives, is reported
        // through onFail.
        if (response.getCode() == 0) {
            callback.onSuccess(response);
        } else {
            callback.onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    protected void handleError(VolleyError volleyError) {
        // The Volley error is turned into a numeric code, while the raw error's message is passed
        // along as the text.
        int code = ErrorCodeMapper.getErrorCode(volleyError);
        callback.onError(code, volleyError.getMessage());
    }
}
