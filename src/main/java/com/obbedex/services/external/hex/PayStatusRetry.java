/*
 * Runs on the UI thread and restarts polling with the poller's own dialog, order and callback. No
 * thread starts if the dialog has closed.
 */
package com.obbedex.services.external.hex;

class PayStatusRetry implements Runnable {
  final PayStatusListener listener;

  PayStatusRetry(PayStatusListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    PayStatusPoller poller = this.listener.poller;
    poller.owner.startPayPolling(poller.dialog, poller.context, poller.payOrder, poller.callback);
  }
}
