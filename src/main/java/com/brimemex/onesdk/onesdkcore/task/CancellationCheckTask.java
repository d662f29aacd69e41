/*
 * Posts userId and tempToken to the cancellation-check URL and relays the outcome to a
 * CheckCallback. It mirrors the cancel task except that no cancellationId is sent. Dialog,
 * connectivity check, sending and shutdown come from the base task, and each hook here is skipped
 * when the callback is null.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCancellationCheck;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.fatigue.util.SdkInfoReader;

import java.util.HashMap;
import java.util.Map;

public final class CancellationCheckTask extends BaseRequestTask {

    private final String userId;
    private final String tempToken;
    private final CheckCallback callback;

    public CancellationCheckTask(Activity activity, String userId, String tempToken, CheckCallback callback) {
        super(activity, DownloadParams.getCancellationCheckUrl(), NewApiResponseCommon.class,
                OneSDKLocalConfig.getInstance().CORE_NET_REQUEST);

        this.userId = userId;
        this.tempToken = tempToken;
        this.callback = callback;
    }

    @Override
    protected void onSuccess(Object response) {
        // The cast holds because NewApiResponseCommon.class is the response type given to the base
        // constructor.
        handleResponse((NewApiResponseCommon) response);
    }

    @Override
    protected void onError(VolleyError e) {
        if (this.callback != null) {
            this.callback.onError(e);
        }
    }

    @Override
    protected void onResult(String s) {
        if (this.callback != null) {
            this.callback.onResult(s);
        }
    }

    @Override
    public NewApiRequestCommon buildRequest() {
        NewApiRequestCancellationCheck requestParams = new NewApiRequestCancellationCheck();
        requestParams.setUserId(userId);
        requestParams.setTempToken(tempToken);
        // Capacity 1 fits the single uchannel entry placed in extraJson.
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
     * Per start one method fires: onResult with the no-network text, or onSuccess or onError once
     * the request completes.
     */
    public interface CheckCallback {
        void onError(VolleyError e);

        void onSuccess(NewApiResponseCommon responseParams);

        void onResult(String result);
    }
}
