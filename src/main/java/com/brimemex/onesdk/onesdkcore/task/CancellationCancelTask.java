/*
 * Posts userId, tempToken and cancellationId to the cancellation-cancel URL and relays the outcome
 * to a CancellationCallback. The base task handles the dialog, the connectivity check, sending and
 * queue shutdown. This class only builds the bean and maps the three base hooks onto the callback,
 * and each hook does nothing when the callback is null.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCancellationCancel;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.fatigue.util.SdkInfoReader;

import java.util.HashMap;
import java.util.Map;

public final class CancellationCancelTask extends BaseRequestTask {

    private final String userId;
    private final String tempToken;
    private final String cancellationId;
    private final CancellationCallback callback;

    public CancellationCancelTask(Activity activity, String userId, String tempToken,
                                  String cancellationId, CancellationCallback callback) {
        // Passes NewApiResponseCommon as the response class, which the cast in onSuccess relies
        // on; the dialog text comes from CORE_NET_REQUEST.
        super(activity, DownloadParams.getCancellationCancelUrl(), NewApiResponseCommon.class,
                OneSDKLocalConfig.getInstance().CORE_NET_REQUEST);
        this.userId = userId;
        this.tempToken = tempToken;
        this.cancellationId = cancellationId;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Object response) {
        handleResponse((NewApiResponseCommon) response);
    }

    @Override
    protected void onError(VolleyError e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override
    protected void onResult(String s) {
        if (callback != null) {
            callback.onResult(s);
        }
    }

    @Override
    public NewApiRequestCommon buildRequest() {
        NewApiRequestCancellationCancel requestParams = new NewApiRequestCancellationCancel();
        requestParams.setUserId(userId);
        requestParams.setTempToken(tempToken);
        requestParams.setCancellationId(cancellationId);
        // extraJson carries a single entry, the uchannel value read from SdkInfoReader.
        Map<String, String> map = new HashMap<>(1);
        map.put("uchannel", SdkInfoReader.getUchannel());
        requestParams.setExtraJson(map);
        return requestParams;
    }

    protected void handleResponse(NewApiResponseCommon responseParams) {
        if (callback != null) {
            callback.onSuccess(responseParams);
        }
    }

    /**
     * One of the three is called per start: onResult when there is no network, otherwise onSuccess
     * or onError.
     */
    public interface CancellationCallback {
        void onError(VolleyError e);

        void onSuccess(NewApiResponseCommon responseParams);

        void onResult(String result);
    }
}
