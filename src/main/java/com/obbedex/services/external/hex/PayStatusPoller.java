/*
 * One polling round for the built-in QR dialog, handing on everything the next round needs.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;

/**
 * 自带二维码弹窗时的一轮支付状态查询：等待一个间隔后查询订单，结果交给 PayStatusListener。
 */
class PayStatusPoller implements Runnable {

    /**
     * Wait before each query, in ms: 3 s. PayStatusQueryTask uses it too.
     */
    static final long POLL_INTERVAL_MS = 3000;

    final AbstractMatrixPay owner;

    final PayOrder payOrder;

    final QrCodeDialog dialog;

    final Context context;

    final PayCallback callback;

    PayStatusPoller(AbstractMatrixPay owner, PayOrder payOrder, QrCodeDialog dialog, Context context,
                    PayCallback callback) {
        this.owner = owner;
        this.payOrder = payOrder;
        this.dialog = dialog;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Blocks the calling thread for the full interval, so this must not run on the main
        // thread.
        SystemClock.sleep(POLL_INTERVAL_MS);
        // The listener gets this poller so it can reach the order, the dialog and the callback.
        owner.queryMatrixOrder(new MatrixOrderQuery(payOrder.matrixOrderId), new PayStatusListener(this));
    }
}
