/*
 * Shows a toast through ToastUtil for a stored activity and message, doing nothing if the activity
 * is finishing when the Runnable runs. Unlike the inline Runnable in
 * CancellationManager.showToast, it has no null or empty-message checks.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;

import com.brimemex.onesdk.onesdkcore.util.ToastUtil;

class ToastRunnable implements Runnable {

    final CancellationManager manager;
    final Activity activity;
    final String message;

    ToastRunnable(CancellationManager manager, Activity activity, String message) {
        this.manager = manager;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        ToastUtil.makeToast(activity, message, false);
    }
}
