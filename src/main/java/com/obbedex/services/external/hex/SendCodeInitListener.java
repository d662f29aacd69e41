/*
 * Finishes an SMS-code send that needed initialization: on ready, it resends through the owner
 * with the original phone and code; on failure, it reports onVerifyResult(false, message).
 */
package com.obbedex.services.external.hex;

class SendCodeInitListener implements com.obbedex.services.login.LoginEvents.LoginCallback {

  final SendCodeCallback callback;
  SendCodeInitListener(SendCodeCallback callback){
    this.callback = callback;
  }

  @Override
  public void onFailed(int code, String message) {
    this.callback.owner.onVerifyResult(false, message);
  }

  @Override
  public void onReady(String deviceId) {
    // Each resend creates a new SendCodeCallback, so another onNeedInit starts another round of
    // preparation.
    callback.owner.checkDeviceAndLogin(callback.phone, this.callback.code);
  }
}
