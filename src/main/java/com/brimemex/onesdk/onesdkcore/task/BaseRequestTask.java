/*
 * Runs one network request for an Activity with an optional progress dialog, leaving request
 * building and result handling to subclasses. start checks connectivity. It then either reports
 * the no-network text through onResult or builds the bean and sends it through a
 * VolleyRequestManager the task owns. Each outcome (no network, response or error) dismisses the
 * dialog, calls one of onResult, onSuccess or onError, and then stops the queue.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.VolleyRequestManager;
import com.brimemex.onesdk.onesdkcore.util.DialogUtil2;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;
import com.brimemex.onesdk.onesdkcore.util.SignUtil;
import com.wellevia.framework.base.NetworkUtils;

public abstract class BaseRequestTask {
    private final Activity activity;
    private final String url;
    private final Class responseType;
    private final VolleyRequestManager requestManager;

    private Dialog dialog;

    /**
     * A null dialogMessage means no dialog; otherwise cancelling the dialog stops this task's
     * queue.
     */
    BaseRequestTask(Activity activity, String url,
                      Class responseType, String dialogMessage) {
        this.activity = activity;
        this.url = url;
        this.responseType = responseType;
        this.requestManager = new VolleyRequestManager(this.activity);
        if (dialogMessage != null) {
            this.dialog = DialogUtil2.show(this.activity, dialogMessage, true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    stopRequests();
                }
            });
        }
    }

    /**
     * Called at send time, not during construction, so subclasses can read their own fields, which
     * are assigned only after the super constructor returns.
     */
    public abstract NewApiRequestCommon buildRequest();

    protected abstract void onSuccess(Object t);

    protected abstract void onError(VolleyError e);

    protected abstract void onResult(String s);

    private void sendRequest() {
        requestManager.send(url, buildRequest(), responseType, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dismissDialog();
                onSuccess(response);
                stopRequests();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError != null) {
                    String statusCode = "";
                    if (volleyError.networkResponse != null) {
                        LogUtil.d("OneSDKRequest", "");
                        // Concatenating onto the empty string turns the HTTP status into text,
                        // e.g. 404 becomes "404"; with no network response it stays empty.
                        statusCode = statusCode + volleyError.networkResponse.statusCode;
                    }
                    LogUtil.d("OneSDKRequest", "statusCode = " + statusCode);
                    LogUtil.d("OneSDKRequest", "volleyError = " + volleyError.getMessage());
                    int volleyErrorCode = SignUtil.getErrorCode(volleyError);
                    LogUtil.d("OneSDKRequest", "volleyErrorCode = " + volleyErrorCode);
                }
                // These run even when volleyError is null, so onError may receive null.
                dismissDialog();
                onError(volleyError);
                stopRequests();
            }
        });
    }

    private void execute() {
        // Shows the dialog only if it exists, is not already up and the activity is not finishing,
        // so no window is opened for a finishing activity.
        if (this.dialog != null && !this.dialog.isShowing() && !this.activity.isFinishing()) {
            this.dialog.show();
        }

        final int networkType = NetworkUtils.getInstance(activity).getNetworkType();
        // A network type of -1 ends the task before sending: the CORE_NET_ENV text goes to
        // onResult instead of any request.
        if (networkType == -1) {
            dismissDialog();
            onResult(OneSDKLocalConfig.getInstance().CORE_NET_ENV);
            stopRequests();
            return;
        }

        sendRequest();
    }

    public void start() {
        this.execute();
    }

    void stopRequests() {
        if (this.requestManager != null) {
            this.requestManager.stop();
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing() &&
                !activity.isFinishing()) {
            dialog.dismiss();
        }
    }
}
