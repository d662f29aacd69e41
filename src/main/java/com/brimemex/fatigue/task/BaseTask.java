/*
 * Base for one-shot POST requests. A subclass supplies the RequestCommon body and the response
 * handlers, and this class sends the body through a NetRequester to a URL fixed at construction.
 * execute either fails at once with a NetworkError when no network is reported, or posts the
 * request. In both cases onSucceed or onFailed runs, and then finish stops the requester.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.net.NetRequester;
import com.brimemex.fatigue.util.Logger;
import com.wellevia.framework.base.NetworkUtils;

public abstract class BaseTask<T> {

    /**
     * Passed as the tag argument of post; RedeemRequestSender hands it to SignUtil.sign as the
     * signing tag.
     */
    private String path;
    private String url;
    private Class<T> responseClass;
    protected NetRequester netRequest;
    private Context appContext;

    public BaseTask(Context context, String tag, String url, Class<T> clazz) {
        this(context, tag, url, clazz, new NetRequester(context));
    }

    public BaseTask(Context context, String path, String url, Class<T> responseClass, NetRequester netRequest) {
        this.path = path;
        this.url = url;
        this.responseClass = responseClass;
        this.netRequest = netRequest;
        // context must be non-null; only its application context is kept.
        this.appContext = context.getApplicationContext();
    }

    public void setTimeout(int timeout) {
        if(netRequest!=null){
            netRequest.setTimeout(timeout);
        }
    }

    /**
     * 需自定义
     * @return RequestCommon
     */
    public abstract RequestCommon getCommon();

    private void sendRequest(){
        // getCommon is read here at send time, so the subclass must have its common ready before
        // execute is called.
        netRequest.post(appContext,url, getCommon(), path, responseClass, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                onSucceed(response);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The status code and the mapped code are only logged here. The subclass's
                // onFailed maps the error again for its callback.
                if(error!=null){
                    if(error.networkResponse!=null){
                        Logger.info("FatiguePlatform","BaseTask statusCode = "+error.networkResponse.statusCode);
                    }
                    int errorCode = ErrorCodeMapper.getErrorCode(error);
                    Logger.info("FatiguePlatform","BaseTask volleyErrorCode = "+errorCode+", volleyError = "+error.getMessage());
                }
                onFailed(error);
                finish();
            }
        });
    }

    public void execute() {
        // -1: no network available
        if(NetworkUtils.getInstance(appContext).getNetworkType()==-1){
            // Same order as the listeners below: the failure is reported first and then the
            // requester is stopped.
            onFailed(new NetworkError());
            finish();
        }else {
            sendRequest();
        }
    }

    void finish() {
        if(netRequest!=null) {
            netRequest.stop();
        }
    }

    void restart() {
        if(netRequest!=null) {
            netRequest.start();
        }
    }

    protected abstract void onSucceed(T resp);

    protected abstract void onFailed(VolleyError error);

}
