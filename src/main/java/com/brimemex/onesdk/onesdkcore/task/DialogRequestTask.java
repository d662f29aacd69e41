/*
 * Runs one request through a RequestSender with an optional progress dialog, and on failure also
 * reports the error to analytics and may switch the server domain. The flow matches
 * BaseRequestTask: start checks connectivity, then either reports through onResult or posts the
 * subclass-built RequestCommon. Each outcome dismisses the dialog, calls one hook, then shuts the
 * sender down. ChannelUserInfoTask subclasses are left out of error reporting and domain
 * switching.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.net.RequestSender;
import com.brimemex.onesdk.onesdkcore.util.DialogUtil2;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.SignUtil;
import com.wellevia.framework.base.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class DialogRequestTask {
    Activity activity;
    private Dialog dialog;
    private String url;
    private Class responseType;
    private RequestSender requestManager;

    /**
     * Each task creates its own sender, and a null dialogMessage means no dialog; cancelling the
     * dialog shuts the sender down.
     */
    DialogRequestTask(Activity activity, String url,
                      Class responseType, String dialogMessage) {
        this.activity = activity;
        this.url = url;
        this.responseType = responseType;
        this.requestManager = new RequestSender(this.activity);
        if (dialogMessage != null) {
            this.dialog = DialogUtil2.show(this.activity, dialogMessage, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopRequests();
                }
            });
        }
    }

    public abstract RequestCommon buildRequest();

    protected abstract void onSuccess(Object t);

    protected abstract void onError(VolleyError e);

    protected abstract void onResult(String s);

    private void sendRequest() {
        requestManager.post(url, buildRequest(), responseType, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dismissDialog();
                onSuccess(response);
                stopRequests();
            }
        }, new Response.ErrorListener() {
            // Only codes -2, -3, -5 and -6 from SignUtil.getErrorCode make DownloadParams switch
            // domain; e.g. -3 switches, while -1 or 0 leave the domain as it is.
            private void handleErrorCode(int errorCode) {
                switch (errorCode) {
                    case -2:
                    case -3:
                    case -5:
                    case -6:
                        DownloadParams.switchDomain();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null) {
                    //上报网络错误
                    String statusCode = "";
                    if (volleyError.networkResponse != null) {
                        LogUtil.d("OneSDKRequest", "");
                        statusCode = statusCode + volleyError.networkResponse.statusCode;
                    }
                    LogUtil.d("OneSDKRequest", "statusCode = " + statusCode);
                    LogUtil.d("OneSDKRequest", "volleyError = " + volleyError.getMessage());
                    // The map holds just the Volley message, sent along with the URL, status text
                    // and error code.
                    Map<String,String> msg = new HashMap<>(1);
                    msg.put("VolleyErrorMessage", volleyError.getMessage());
                    int volleyErrorCode = SignUtil.getErrorCode(volleyError);
                    LogUtil.d("OneSDKRequest", "volleyErrorCode = " + volleyErrorCode);
                    // Errors from ChannelUserInfoTask are only logged locally: they are neither
                    // uploaded nor logged to analytics and never trigger a domain switch.
                    if (!(DialogRequestTask.this instanceof ChannelUserInfoTask)) {
                        InnerAnalyticsAPI.getInstance().uploadNetError(url, statusCode, volleyErrorCode + "", msg);
                        InnerAnalyticsAPI.getInstance().logNetError(url, statusCode, volleyErrorCode + "");
                        handleErrorCode(volleyErrorCode);
                    }
                }
                // These run even when volleyError is null, so onError may receive null.
                dismissDialog();
                onError(volleyError);
                stopRequests();
            }
        });
    }

    private void execute() {
        if (this.dialog != null && !this.dialog.isShowing() && !this.activity.isFinishing()) {
            this.dialog.show();
        }

        // A network type of -1 ends the task before sending: the CORE_NET_ENV text goes to
        // onResult and the sender is shut down.
        final int networkType = NetworkUtils.getInstance(activity).getNetworkType();
        if (networkType == -1) {
            dismissDialog();
            onResult(OneSDKLocalConfig.getInstance().CORE_NET_ENV);
            stopRequests();
            return;
        }

        sendRequest();
    }

    void stopRequests() {
        if (this.requestManager != null) {
            this.requestManager.shutdown();
        }
    }

    private void dismissDialog() {
        // Any Exception or Error from dismissing is printed and swallowed, so the onSuccess or
        // onError call that follows still runs.
        try {
            if (dialog != null && dialog.isShowing() &&
                    !activity.isFinishing()) {
                dialog.dismiss();
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void start() {
        this.execute();
    }
}
