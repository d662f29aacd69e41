/*
 * Uses the same matching as PayStatusListener, but for a PayStatusQueryTask, which has no dialog.
 * A matched final status is reported through the task's owner, and a pending one is handed to
 * PayStatusQueryRetry on the UI thread.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.Iterator;
import java.util.List;

class PayStatusQueryListener implements OrderQueryCallback {
	final PayStatusQueryTask task;
	
	PayStatusQueryListener(PayStatusQueryTask task)
	{
    this.task = task;
  }
	
	@Override
	public void onOrdersQueried(List<OrderItem> orderItems) {
		PayLog.info("orderResEntityList size :" + (orderItems == null ? 0 : orderItems.size()));
    if ((orderItems != null) && (!orderItems.isEmpty())) {
      Iterator<OrderItem> iterator = orderItems.iterator();
      while (iterator.hasNext()) {
        OrderItem orderItem = iterator.next();
        if ((!this.task.payOrder.matrixOrderId.equals(orderItem.orderId)) || (!this.task.payOrder.appOrderId.equals(orderItem.appOrderId))) {
          continue;
        }
        // Status 4 gives code 1, statuses 3 and 2 give code 0, and -1 gives code 2; other values
        // are retried.
        int status = orderItem.status;
        if (4 == status) {
          this.task.owner.notifyPayResult(this.task.context, 1, "支付成功", "", this.task.callback);
        } else if (3 == status) {
          this.task.owner.notifyPayResult(this.task.context, 0, "支付失败", "", this.task.callback);
        } else if (2 == status) {
          this.task.owner.notifyPayResult(this.task.context, 0, "支付超时", "", this.task.callback);
        } else if (-1 == status) {
          this.task.owner.notifyPayResult(this.task.context, 2, "支付结果未知", "", this.task.callback);
        } else {
          // order still pending: query again
          ((Activity) this.task.context).runOnUiThread(new PayStatusQueryRetry(this));
        }
        return;
      }
    }
    // A null or empty list, or no item matching both ids, ends with code 2.
    this.task.owner.notifyPayResult(this.task.context, 2, "支付结果未知", "", this.task.callback);
	}
}
