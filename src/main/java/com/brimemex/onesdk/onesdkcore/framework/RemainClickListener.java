/*
 * View click counterpart of RemainCancelListener. It logs the remain event for the holder's
 * userId, then calls finishCancellation with null activity and message, which clears the
 * in-progress flag without a toast.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.view.View;

import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;

class RemainClickListener implements View.OnClickListener {
 
    final CancellationManager.SingletonHolder holder;
 
    RemainClickListener(CancellationManager.SingletonHolder holder) {
        this.holder = holder;
    }
    
    @Override
    public void onClick(View v) {
        InnerAnalyticsAPI.getInstance().logCancellationDialogClickRemain(holder.userId);
        holder.manager.finishCancellation(null, null, holder.callback);
    }
    
}
