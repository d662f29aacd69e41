/*
 * Handles the reply to an account-and-password bind-login request started by
 * LoginBaseFragment.loginWithCredentials. On the worker thread, onFinish sends codes 0, 2001 and
 * 3001 straight to the owner's onLoginResult on the UI thread. Every other code goes to the base
 * ApiCallback handling. onSuccess stores the web URLs, raises the login-success event and reports
 * the account to the owner. onError reports the code and message with a null session.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.support.annotation.WorkerThread;


class AccountLoginCallback extends ApiCallback<UserSession> {
  final Activity loginActivity;
  final LoginBaseFragment owner;
  final String account;
  AccountLoginCallback(LoginBaseFragment owner,Activity ctx, Activity loginActivity, String account) {
    super(ctx);
    this.owner = owner;
    this.loginActivity = loginActivity;
    this.account = account;
  }

  @Override
  protected String handleVerify(UserSession data) {
    return com.obbedex.services.login.LoginEvents.verify(loginActivity, null, data);
  }

  @WorkerThread
  @Override
  public void onFinish(UserSession data) {
    // A null session calls neither the owner nor super.onFinish, so no result hook runs for it.
    if (data != null) {
      switch (data.getCode()) {
        case 0:
        case 2001:
        case 3001:
          ApiClient.runOnUiThread(new LoginResultTask(this, data));
          break;
        default:
          super.onFinish(data);
      }
    }
  }

  @Override
  public void onSuccess(UserSession data) {
    SdkPreferences.saveWebUrls(data);
    com.obbedex.services.login.LoginEvents.onLoginSuccess(loginActivity, account, data);
    // A code of -1 with a null message is how the owner tells a success apart from an onError
    // call, which passes the server code.
    owner.onAccountLoginResult(data, account, -1, null);
  }

  @Override
  public void onError(int code, String message) {
    owner.onAccountLoginResult(null, account, code, message);
  }

  /**
   * Wraps the owner's onLoginResult call so it can be handed to ApiClient.runOnUiThread from the
   * worker thread.
   */
  private class LoginResultTask implements Runnable {
    final AccountLoginCallback callback;
    private final UserSession session;

    public LoginResultTask(AccountLoginCallback callback, UserSession data) {
      this.callback = callback;
      this.session = data;
    }

    public void run() {
      callback.owner.onLoginResult(this.session, -1, null);
    }
  }
}
