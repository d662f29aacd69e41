/*
 * Links one finished query back to a new round.
 */
package com.obbedex.services.external.hex;

/**
 * Posted on the UI thread to start the next status query for the same order, when the caller
 * draws the QR code itself.
 */
class PayStatusQueryRetry implements Runnable {
  final PayStatusQueryListener listener;

  PayStatusQueryRetry(PayStatusQueryListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    PayStatusQueryTask task = this.listener.task;
    // Reuses the finished task's context, order, callback and listener unchanged, so the new round
    // polls the same order.
    task.owner.startStatusQuery(task.context, task.payOrder, task.callback, task.listener);
  }
}
