/*
 * One polling round for caller-drawn QR codes, like PayStatusPoller but with no dialog and with a
 * stop check.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;

/**
 * 由调用方展示二维码时的一轮支付状态查询；listener 不再允许查询时停止。
 */
class PayStatusQueryTask implements Runnable {

    final AbstractMatrixPay owner;

    final PayOrder payOrder;

    final Context context;

    final PayCallback callback;

    final PayResultListener listener;

    PayStatusQueryTask(AbstractMatrixPay owner, PayOrder payOrder, Context context, PayCallback callback,
                       PayResultListener listener) {
        this.owner = owner;
        this.payOrder = payOrder;
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void run() {
        SystemClock.sleep(PayStatusPoller.POLL_INTERVAL_MS);
        // Checked after the wait, so a listener that stops during the 3 s sleep prevents this
        // query, and no further round is started from here.
        if (listener.canQueryStatus()) {
            // The listener gets this task, from which the next round is built.
            owner.queryMatrixOrder(new MatrixOrderQuery(payOrder.matrixOrderId), new PayStatusQueryListener(this));
        }
    }
}
