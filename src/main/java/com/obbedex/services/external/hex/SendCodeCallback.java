/*
 * Receives the reply to an SMS-code request made through LoginBaseFragment.checkDeviceAndLogin and
 * reports it via the owner's onVerifyResult. When the server asks for initialization, onNeedInit
 * runs LoginEvents.prepareLogin. A SendCodeInitListener then either resends the code or reports
 * failure, using the stored phone and code.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.login.LoginEvents;

class SendCodeCallback extends ApiCallback<SmsResponse> {
  final Activity loginActivity;
  final LoginBaseFragment owner;
  final String phone;
  final String code;
  SendCodeCallback(LoginBaseFragment owner,Activity ctx, Activity loginActivity, String phone, String code) {
    super(ctx);
    this.owner = owner;
    this.loginActivity = loginActivity;
    this.phone = phone;
    this.code = code;
  }

  @Override
  public void onSuccess(SmsResponse data) {
    // A null response on success reports nothing to the owner.
    if (data != null) {
      this.owner.onVerifyResult(true, data.msg);
      // Only the phone (SMS) login page, type 1, records this extra analytics event.
      if ( this.owner.getPageType() == 1) {
        Analytics.track("login_sms_send_by_login");
      }
    }
  }

  @Override
  public void onError(int code, String message) {
    this.owner.onVerifyResult(false, message);
  }

  @Override
  public void onNeedInit() {
    LoginEvents.prepareLogin(this.loginActivity, new SendCodeInitListener(this));
  }
}
