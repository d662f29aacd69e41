/*
 * Runnable that showQrDialog posts to the UI thread. It holds what is needed to build the QR
 * dialog and to start polling and report its result.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

class QrDialogTask implements Runnable {
    final Activity activity;
    final Bitmap bitmap;
    final Context context;
    final PayCallback callback;
    final PayOrder payOrder;
    final AbstractMatrixPay owner;

    QrDialogTask(AbstractMatrixPay owner, Activity activity, Bitmap bitmap, Context context, PayCallback callback, PayOrder order) {
        this.owner = owner;
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
        this.callback = callback;
        this.payOrder = order;
    }

    @Override
    public void run() {
        PayLog.info("showQrDialog...");
        final QrCodeDialog dialog = new QrCodeDialog(activity, bitmap, new QrDialogCancelListener(QrDialogTask.this));
        // The dialog is shown before polling starts because startPayPolling does nothing unless
        // the dialog is already showing.
        dialog.show();
        QrDialogTask.this.owner.startPayPolling(dialog, context, payOrder, callback);
    }
}
