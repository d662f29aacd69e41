/*
 * View click listener for the confirm path, driven by state in a
 * CancellationManager.SingletonHolder. It logs the withdraw-click event, then starts a
 * CancellationCancelTask with the holder's activity, userId, tempToken and cancellationId. Its
 * callbacks mirror onConfirmClick in CancellationManager, except that no dialog is dismissed here.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.view.View;

import com.android.volley.VolleyError;
import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.task.CancellationCancelTask;

class WithdrawClickListener implements View.OnClickListener {
 
    final CancellationManager.SingletonHolder holder;
 
    WithdrawClickListener(CancellationManager.SingletonHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public void onClick(View v) {
        InnerAnalyticsAPI.getInstance().logCancellationDialogClickWithdraw(holder.userId);
        new CancellationCancelTask(holder.activity, holder.userId, holder.tempToken, holder.cancellationId,
            new CancellationCancelTask.CancellationCallback() {

                @Override
                public void onSuccess(NewApiResponseCommon commonData) {
                    // If the activity finished while the request ran, the flow ends with the
                    // holder's failMessage instead of the server's message, and no result event is
                    // logged.
                    if (holder.activity.isFinishing()) {
                        holder.manager.finishCancellation(holder.activity, holder.failMessage, holder.callback);
                    } else {
                        // The server's message is toasted whatever the code. Code 0 only selects
                        // the success event over the fail event.
                        String toastMessage = commonData.getMessage();
                        holder.manager.finishCancellation(holder.activity, toastMessage, holder.callback);
                        final int code = commonData.getCode();
                        if (code == 0) {
                            InnerAnalyticsAPI.getInstance().logWithdrawCancellationSuccess(holder.userId);
                        } else {
                            InnerAnalyticsAPI.getInstance().logWithdrawCancellationFail(holder.userId);
                        }
                    }
                }

                // onError and onResult both only toast the localized network error; neither ends
                // the flow here.
                @Override
                public void onError(VolleyError error) {
                    holder.manager.showToast(holder.activity, OneSDKLocalConfig.getInstance().CORE_NETWORK_ERROR);
                }

                @Override
                public void onResult(String result) {
                    holder.manager.showToast(holder.activity, OneSDKLocalConfig.getInstance().CORE_NETWORK_ERROR);
                }

            }).start();
    }
    
}
