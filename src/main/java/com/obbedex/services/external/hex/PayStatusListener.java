/*
 * Answers an order query for a PayStatusPoller and reads all its state from that poller. It either
 * ends the payment, by dismissing the dialog and reporting through the owner, or schedules another
 * poll on the UI thread.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.Iterator;
import java.util.List;

class PayStatusListener implements OrderQueryCallback {
  final PayStatusPoller poller;

  PayStatusListener(PayStatusPoller poller) {
    this.poller = poller;
  }

  @Override
  public void onOrdersQueried(List<OrderItem> orderItems) {
    PayLog.info("orderResEntityList size :" + (orderItems == null ? 0 : orderItems.size()));
    if ((orderItems != null) && (!orderItems.isEmpty())) {
      Iterator<OrderItem> iterator = orderItems.iterator();
      while (iterator.hasNext()) {
        OrderItem orderItem = iterator.next();
        // An item counts only if both the matrix order id and the app order id match. The first
        // match decides the outcome and then returns.
        if ((!this.poller.payOrder.matrixOrderId.equals(orderItem.orderId)) || (!this.poller.payOrder.appOrderId.equals(orderItem.appOrderId))) {
          continue;
        }
        // Status 4 reports code 1, statuses 3 and 2 report code 0, and -1 reports code 2. Any
        // other status keeps polling with the dialog open.
        int status = orderItem.status;
        if (4 == status) {
          this.poller.dialog.dismiss();
          this.poller.owner.notifyPayResult(this.poller.context, 1, "支付成功", "", this.poller.callback);
        } else if (3 == status) {
          this.poller.dialog.dismiss();
          this.poller.owner.notifyPayResult(this.poller.context, 0, "支付失败", "", this.poller.callback);
        } else if (2 == status) {
          this.poller.dialog.dismiss();
          this.poller.owner.notifyPayResult(this.poller.context, 0, "支付超时", "", this.poller.callback);
        } else if (-1 == status) {
          this.poller.dialog.dismiss();
          this.poller.owner.notifyPayResult(this.poller.context, 2, "支付结果未知", "", this.poller.callback);
        } else {
          // order still pending: poll again
          ((Activity) this.poller.context).runOnUiThread(new PayStatusRetry(this));
        }
        return;
      }
    }
    // Reached for a null or empty list, or when no item matches; the dialog closes and code 2 is
    // reported.
    this.poller.dialog.dismiss();
    this.poller.owner.notifyPayResult(this.poller.context, 2, "支付结果未知", "", this.poller.callback);
  }
}
