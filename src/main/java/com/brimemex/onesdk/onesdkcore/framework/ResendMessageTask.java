/*
 * Runs on the core handler after analytics initializes. If the timeout message is still queued, it
 * is removed and sent again with no delay, so its handler runs now instead of after the original
 * delay.
 */
package com.brimemex.onesdk.onesdkcore.framework;

class ResendMessageTask implements Runnable {

    final AnalyticsListener analyticsListener;

    ResendMessageTask(AnalyticsListener listener) {
        this.analyticsListener = listener;
    }

    @Override
    public void run() {
        // When no such message is queued, because it already fired or was never sent, nothing is
        // sent.
        if (analyticsListener.core.handler.hasMessages(analyticsListener.core.timeoutMessageWhat)) {
            analyticsListener.core.handler.removeMessages(analyticsListener.core.timeoutMessageWhat);
            analyticsListener.core.handler.sendEmptyMessage(analyticsListener.core.timeoutMessageWhat);
        }
    }
}
