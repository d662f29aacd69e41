/*
 * Checks whether the user has a pending cancellation and, when the server allows it, shows a
 * two-button dialog for that cancellation. requestCancellation starts a CancellationCheckTask. Its
 * callbacks either end the flow or pass the server's cancellationId, userId and msg to
 * showCancellationDialog. That method builds the dialog on the UI thread, and its confirm button
 * starts a CancellationCancelTask. The static inProgress flag turns away new requests until
 * finishCancellation clears it. finishCancellation is also where the caller's onFinished is
 * invoked.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.task.CancellationCancelTask;
import com.brimemex.onesdk.onesdkcore.task.CancellationCheckTask;
import com.brimemex.onesdk.onesdkcore.util.CancellationDialog;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 注销行为管理类
 */

public class CancellationManager {

    /**
     * Static, so one flag covers every caller. It is set when a check starts and cleared only in
     * finishCancellation. While it is true, requestCancellation ends a new call at once instead of
     * starting another check.
     */
    private static final AtomicBoolean inProgress = new AtomicBoolean(false);

    private CancellationManager() {

    }

    /*Singleton pattern*/
    public static CancellationManager getInstance() {
        // Holder-class idiom: the JVM creates the instance lazily and thread-safely when
        // SingletonHolder is first loaded, which happens on the first getInstance call.
        return SingletonHolder.instance;
    }

    static class SingletonHolder {
        private static final CancellationManager instance = new CancellationManager();

        // State of one dialog flow, read by its button listeners.
        CancellationManager manager;
        Activity activity;
        String userId;
        String tempToken;
        String cancellationId;
        String failMessage;
        CancellationCallback callback;
    }

    /**
     * A null activity or an empty message makes this a silent no-op, which is how the remain paths
     * avoid a toast. The isFinishing check is repeated inside the Runnable because the activity
     * may start finishing between posting and running on the UI thread.
     */
    final void showToast(final Activity activity, final String message) {
        if (activity == null || TextUtils.isEmpty(message)) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                ToastUtil.makeToast(activity, message, false);
            }
        });
    }

    /**
     * Common end point of a flow. It clears inProgress first so a new request can start, then
     * toasts if both activity and message are present, then notifies the caller. callback must be
     * non-null. onFinished runs on whichever thread called this method.
     */
    void finishCancellation(Activity activity, String message, CancellationCallback callback) {
        inProgress.set(false);
        showToast(activity, message);
        callback.onFinished();
    }

    private void showCancellationDialog(final Activity activity, final String tempToken, final String failMessage, final String message,
                                        final String userId, final String cancellationId, final CancellationCallback callback) {
        // All dialog work runs on the UI thread. If the activity finished before this Runnable
        // ran, no dialog is shown and the flow ends with failMessage.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (activity.isFinishing()) {
                    finishCancellation(activity, failMessage, callback);
                    return;
                }
                CancellationDialog cancellationDialog = new CancellationDialog(activity);
                cancellationDialog.setMessage(message);
                // The back and cancel routes log the same remain event and finish with no toast.
                // Only onCancelClick dismisses the dialog itself.
                cancellationDialog.setOnButtonClickListener(new String[]{"撤回注销", "仍然注销"}, new CancellationDialog.OnButtonClickListener() {

                    @Override
                    public void onBackClick() {
                        InnerAnalyticsAPI.getInstance().logCancellationDialogClickRemain(userId);
                        finishCancellation(null, null, callback);
                    }

                    @Override
                    public void onCancelClick(Dialog dialog) {
                        InnerAnalyticsAPI.getInstance().logCancellationDialogClickRemain(userId);
                        dialog.dismiss();
                        finishCancellation(null, null, callback);
                    }

                    @Override
                    public void onConfirmClick(final Dialog dialog) {
                        InnerAnalyticsAPI.getInstance().logCancellationDialogClickWithdraw(userId);
                        // The dialog stays open while the request runs. onError and onResult only
                        // toast the localized network error and do not finish the flow, so the
                        // dialog remains available.
                        new CancellationCancelTask(activity, userId, tempToken, cancellationId, new CancellationCancelTask.CancellationCallback() {

                            @Override
                            public void onError(VolleyError error) {
                                showToast(activity, OneSDKLocalConfig.getInstance().CORE_NETWORK_ERROR);
                            }

                            @Override
                            public void onSuccess(NewApiResponseCommon commonData) {
                                if (activity.isFinishing()) {
                                    finishCancellation(activity, failMessage, callback);
                                    return;
                                }
                                dialog.dismiss();
                                // The server's message is toasted whatever the code. Code 0 only
                                // decides which analytics event is logged afterwards.
                                String toastMessage = commonData.getMessage();
                                finishCancellation(activity, toastMessage, callback);
                                final int code = commonData.getCode();
                                if (code == 0) {
                                    InnerAnalyticsAPI.getInstance().logWithdrawCancellationSuccess(userId);
                                } else {
                                    InnerAnalyticsAPI.getInstance().logWithdrawCancellationFail(userId);
                                }
                            }

                            @Override
                            public void onResult(String result) {
                                showToast(activity, OneSDKLocalConfig.getInstance().CORE_NETWORK_ERROR);
                            }

                        }).start();
                    }

                });
                cancellationDialog.show();
                InnerAnalyticsAPI.getInstance().logOpenCancellationDialog(userId);
            }

        });
    }

    /**
     * Being synchronized, together with the inProgress check, means two concurrent calls cannot
     * both start a check. activity and callback must be non-null. The flow ends immediately with
     * failMessage when the activity is finishing, tempToken is empty, or another flow is active.
     */
    public synchronized void requestCancellation(final Activity activity, String appId, final String tempToken, final String failMessage, final CancellationCallback callback) {
        if (activity.isFinishing()
                || TextUtils.isEmpty(tempToken)
                || inProgress.get()) {
            finishCancellation(activity, failMessage, callback);
            return;
        }
        // The flag is set before the asynchronous check starts, so a call that arrives while the
        // check is in flight is rejected.
        inProgress.set(true);
        new CancellationCheckTask(activity, appId, tempToken, new CancellationCheckTask.CheckCallback() {

            @Override
            public void onError(VolleyError error) {
                finishCancellation(activity, failMessage, callback);
            }

            @Override
            public void onSuccess(NewApiResponseCommon commonData) {
                if (activity.isFinishing()) {
                    finishCancellation(activity, failMessage, callback);
                    return;
                }
                // A non-zero code, a null result map or an empty result map are all treated as
                // failure and end with failMessage.
                if (commonData.getCode() != 0) {
                    finishCancellation(activity, failMessage, callback);
                    return;
                }
                Map<String, String> result = commonData.getResult();
                if (result == null || result.isEmpty()) {
                    finishCancellation(activity, failMessage, callback);
                    return;
                }
                String cancellationId = result.get("cancellationId");
                String message = result.get("msg");
                String userId = result.get("userId");
                String cancelable = result.get("cancelable");
                // A missing or "0" cancellationId, or a missing userId, ends with failMessage. A
                // cancelable value of "1" opens the dialog with the server's msg. Any other
                // cancelable value, including a missing one, ends the flow toasting msg. Example:
                // {cancellationId:"42", userId:"u1", cancelable:"0", msg:"m"} toasts "m" and
                // finishes.
                if (TextUtils.isEmpty(cancellationId) || "0".equals(cancellationId) || TextUtils.isEmpty(userId)) {
                    finishCancellation(activity, failMessage, callback);
                } else if ("1".equals(cancelable)) {
                    showCancellationDialog(activity, tempToken, failMessage, message, userId, cancellationId, callback);
                } else {
                    finishCancellation(activity, message, callback);
                }
            }

            // A raw string result is handled the same way as a network error: the flow ends with
            // failMessage.
            @Override
            public void onResult(String result) {
                finishCancellation(activity, failMessage, callback);
            }

        }).start();
    }

    /**
     * Implemented by callers. onFinished is invoked from finishCancellation, on the thread that
     * reached that call.
     */
    public interface CancellationCallback {

        void onFinished();
    }

    public interface ActionCallback {

        void onComplete();
    }
}
