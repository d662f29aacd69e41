/*
 * On cancel, reports code 3 with the cancel message and then dismisses the dialog. startPayPolling
 * checks that the dialog is showing, so no later poll starts.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;

class QrDialogCancelListener implements QrCodeDialog.DialogCancelListener {
  final QrDialogTask task;

  QrDialogCancelListener(QrDialogTask qrDialogTask) {
    this.task = qrDialogTask;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    PayLog.info("dialog cancel");
    this.task.owner.notifyPayResult(this.task.context, 3, "取消支付", "", this.task.callback);
    if (dialogInterface != null) {
      dialogInterface.dismiss();
    }
  }
}
