/*
 * Asks the tips-check URL whether tips have been agreed to, for a game id and type. The caller's
 * TipCheckCallback is wrapped in a TipIResponseCallback so that every outcome becomes one
 * getWhetherAgreeTips call. Success passes the parsed WhetherAgreeTips, while onFail and onError
 * pass null. handleResponse treats code 0 with a result as success. Code 0 with no result is
 * routed through handleError as a ParseError. Any non-zero code becomes onFail. The caller
 * therefore sees either a reply with a non-null result or null, never a reply lacking one.
 */
package com.brimemex.userterm.net;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.userterm.net.bean.WhetherAgreeTips;
import com.brimemex.userterm.net.callback.TipCheckCallback;
import com.brimemex.userterm.net.callback.TipIResponseCallback;

public class WhetherAgreeTipsRequest extends BaseTipRequest<WhetherAgreeTips> {

    private static final String LOG_TAG3 = "c";

    private RequestCommon request;
    private TipIResponseCallback<WhetherAgreeTips> callback;

    private WhetherAgreeTipsRequest(Context context, String appKey, RequestCommon request, TipCheckCallback checkCallback) {
        super(context, appKey, DomainConfig.getTipsCheckUrl(), WhetherAgreeTips.class);
        this.request = request;
        // The adapter reduces three callback kinds to one method. The details of failures only
        // reach the log, not checkCallback.
        this.callback = new TipIResponseCallback<WhetherAgreeTips>() {
            @Override
            public void onSuccess(WhetherAgreeTips response) {
                Logger.debug(LOG_TAG3, "status:" + response.getResult());
                checkCallback.getWhetherAgreeTips(response);
            }

            @Override
            public void onError(int code, String message) {
                Logger.debug(LOG_TAG3, "onError code:" + code + " msg:" + message);
                // Both error paths pass null, so checkCallback cannot tell a server rejection from
                // a transport failure.
                checkCallback.getWhetherAgreeTips(null);
            }

            @Override
            public void onFail(int code, String message) {
                Logger.debug(LOG_TAG3, "onFail code:" + code + " msg:" + message);
                checkCallback.getWhetherAgreeTips(null);
            }
        };
    }

    @Override
    public RequestCommon getRequest() {
        return request;
    }

    /**
     * type fills the same RequestCommon slot that TipCommonRequest uses for scene.
     */
    public static WhetherAgreeTipsRequest create(Context context, int gameId, String appKey, int type, TipCheckCallback checkCallback) {
        RequestCommon request = new RequestCommon(gameId, type);
        WhetherAgreeTipsRequest commonRequest = new WhetherAgreeTipsRequest(context, appKey, request, checkCallback);
        return commonRequest;
    }

    @Override
    protected void handleResponse(WhetherAgreeTips response) {
        Logger.debug(LOG_TAG3, "code: " + response.getCode() + ", message: " + response.getMsg());
        if (response.getCode() == 0) {
            // A success code with no result is treated as unparseable: handleError maps the new
            // ParseError and reports it through onError.
            if (response.getResult() != null) {
                callback.onSuccess(response);
            } else {
                handleError(new ParseError());
            }
        } else {
            // Non-zero codes skip the result check entirely.
            callback.onFail(response.getCode(), response.getMsg());
        }
    }

    @Override
    protected void handleError(VolleyError volleyError) {
        // The same mapping as in TipCommonRequest; onError then delivers null to checkCallback.
        int code = ErrorCodeMapper.getErrorCode(volleyError);
        callback.onError(code, volleyError.getMessage());
    }
}
