/*
 * Dialog cancel listener that reads userId and callback from a
 * CancellationManager.SingletonHolder. It logs the same remain event as the dialog's back button,
 * then ends the flow with no toast by passing a null activity and message.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.content.DialogInterface;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;

class RemainCancelListener implements DialogInterface.OnCancelListener {
 
    final CancellationManager.SingletonHolder holder;
 
    RemainCancelListener(CancellationManager.SingletonHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        InnerAnalyticsAPI.getInstance().logCancellationDialogClickRemain(holder.userId);
        holder.manager.finishCancellation(null, null, holder.callback);
    }
    
}
