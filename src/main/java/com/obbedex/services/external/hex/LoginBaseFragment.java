/*
 * Base for the login pages. Subclasses give a page type and override the empty on* hooks, which
 * receive the results of the SMS-code, password and token requests sent through ApiClient.
 * Statistics and the recent-account list are posted to the IO handler of the LoginCallback found
 * for the host activity's registered dispatcher. When no dispatcher is registered, that work is
 * silently dropped. Sending an SMS code first makes sure a device id exists, registering the
 * device when it is empty.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.obbedex.services.activity.ActivityProxyRegistry;
import com.obbedex.services.activity.LaunchDispatcher;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.login.LoginCallback;
import com.obbedex.services.login.LoginEvents;

import java.util.ArrayList;
import java.util.List;


public abstract class LoginBaseFragment extends BaseFragment {

  public static String FROM_KEY = "from";
  public static String LOGIN_FROM_KEY = "login_from";
  public static String IS_BIND_PHONE_KEY = "is_bind_phone";

  /**
   * The page type picks the name from getPageName (1 to 14) and the key under which recent
   * accounts are stored.
   */
  public abstract int getPageType();

  public void onEvent(String value, String message, boolean flag){

  }

  /**
   * Nothing is displayed here: msg is posted as a click statistic, labelled with this page's name,
   * on the IO handler.
   */
  public void showToast(String msg) {
    final String showMsg = msg;
    Handler handler = getHandler();
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          StatisticsTracker.trackClick(showMsg, getPageName());
        }
      });
    }
  }

  /**
   * A null value, or no IO handler, saves nothing. On the handler, the account moves to the front
   * without duplication. For example, [b, a, c] with a gives [b, c] and then [a, b, c]. Any
   * exception is logged and the list is left unchanged.
   */
  public void saveRecentAccount(String value){
    if (value != null){
      Handler handler = getHandler();
      final String account = value;
      if (handler != null) {
        handler.post(new Runnable() {
          public void run() {
            try {
              Context context = getContext();
              if (context != null) {
                final int pageType = getPageType();
                List oldList = SdkPreferences.getLoginShareAccounts(context, pageType);
                List<String> list = new ArrayList<String>();
                if (oldList != null) {
                  list.addAll(oldList);
                }
                // move the account to the top of the recent list
                list.remove(account);
                list.add(0, account);
                SdkPreferences.setLoginShareAccounts(context, pageType, list);
              }
            } catch (Exception e) {
              Logger.error(e);
            }
          }
        });
      }

    }
  }

  /**
   * Posts a result statistic flagged false. reportStatus posts the same call flagged true, with
   * reason -1 and no key.
   */
  public void reportResult(int pageType, int reason, String setting, boolean success){
    Handler handler = getHandler();
    final int pageId = pageType;
    final int reasonCode = reason;
    final String reasonKey = setting;
    final boolean success1 = success;
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          StatisticsTracker.trackResult(pageId, false, reasonCode, reasonKey, success1);
        }
      });
    }
  }

  /**
   * The request is asynchronous, so the statistic and the analytics event are recorded before any
   * result arrives.
   */
  public void sendSmsCode(String phone, String uuidcode) {
    checkDeviceAndLogin(phone,uuidcode);
    showToast("获取验证码");
    Analytics.track("login_sms_send");
  }

  /**
   * This goes through reportEvent, which posts a task that in turn posts reportResult, so the
   * statistic takes two hops on the IO handler.
   */
  public void notifyError(int status, String message, boolean serverError){
    reportEvent(status, message, serverError);
  }

  /**
   * mAc is preferred, with getActivity as a fallback. With neither, nothing is sent and no hook is
   * called. The same activity serves as the callback context and as the login activity.
   */
  public void loginWithCredentials(String type, String account, String pwd ){
    Activity acticiy = this.mAc;
    if (acticiy == null) {
      acticiy = getActivity();
    }
    if (acticiy != null) {
      ApiClient.getInstance().loginBindMobile(type, account, pwd
          , new AccountLoginCallback(this, acticiy, acticiy, account));
    }
  }

  public void reportStatus(int pageType, boolean success) {
    Handler handler = getHandler();
    final int pageId = pageType;
    final boolean success1 = success;
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          StatisticsTracker.trackResult(pageId, true, -1, null, success1);
        }
      });
    }
  }

  /**
   * Package-private so SendCodeInitListener can resend the code after LoginEvents.prepareLogin
   * reports ready. Each call builds a fresh SendCodeCallback.
   */
  void checkDeviceAndLogin(String phone, String uuidcode){
    Activity acticiy = this.mAc;
    if (acticiy == null) {
      acticiy = getActivity();
    }
    if (acticiy != null) {
      ensureDeviceThenLogin(phone,uuidcode
          , new SendCodeCallback(this, acticiy, acticiy, phone, uuidcode));
    }
  }

  /**
   * Token login reports every outcome through onLoginResult. A success or error carries code -1
   * and a null message, or the server code and message.
   */
  public void loginByToken(String token){
    Activity acticiy = this.mAc;
    if (acticiy == null) {
      acticiy = getActivity();
    }
    if (acticiy != null ){
      final Activity activity = acticiy;
      ApiClient.getInstance().loginWithToken(token,new ApiCallback<UserSession>(acticiy) {
        @Override protected String handleVerify(UserSession session)
        {
          if (session == null){
            // A null session is verified as an empty string instead of calling LoginEvents.verify.
            return  "";
          }else{
            return LoginEvents.verify(activity, session.nickName, session);
          }
        }

        @Override
        @WorkerThread
        public void onFinish(UserSession session)
        {
          if (session == null) {
            super.onFinish(session);
            return;
          }

          int code = session.getCode();
          switch(code) {
            // These three codes skip super.onFinish and call onLoginResult directly on the UI
            // thread.
            case 0:
            case 2001:
            case 3001:
              ApiClient.runOnUiThread(new Runnable() {
                @Override public void run()
                {
                  onLoginResult(session, -1, null);
                }
              });
              return;
            default:
              UserSession result = session;
              super.onFinish(result);
          }

        }

        @Override public void onSuccess(UserSession session)
        {
          onLoginResult(session, -1, null);
        }

        @Override public void onError(int code, String message)
        {
          onLoginResult(null, code, message);
        }
      });
    }
  }

  /**
   * A null or empty phone sends no phone number.
   */
  private void requestLogin(String phone, String codeId, ApiCallback<SmsResponse> apiCallback)
  {
    ApiClient.getInstance().sendSmsCaptcha(TextUtils.isEmpty(phone) ? null : phone, codeId, apiCallback);
  }

  /**
   * When AccountManager or the activity is missing, this returns without calling apiCallback, so
   * the caller gets no result.
   */
  private void ensureDeviceThenLogin(final String phone, final String codeId, final ApiCallback<SmsResponse> apiCallback){
    AccountManager mana = AccountManager.getInstance();
    if (mana == null){
      return;
    }
    // without a stored device id the device is registered first
    if (TextUtils.isEmpty(mana.getDeviceId())) {
      Activity acticiy = this.mAc;
      if (acticiy == null) {
        acticiy = getActivity();
      }
      if (acticiy != null) {
        // Registration must finish before the SMS request goes out, so the request is sent from
        // onSuccess. A registration error reaches apiCallback.onError, so the page still gets
        // onVerifyResult(false, ...).
        ApiClient.getInstance().registerDevice(new ApiCallback<DeviceInfo2>(acticiy) {
          @Override
          public void onSuccess(DeviceInfo2 info) {
            if (info != null) {
              AccountManager.getInstance()
                  .setDeviceInfo(info.getDeviceId(), info.getDeviceKey());
            }

            // The SMS request is sent even when info is null, in which case no device id has been
            // stored.
            requestLogin(phone, codeId, apiCallback);
          }

          @Override
          public void onError(int code, String message) {
            if (apiCallback != null) {
              apiCallback.onError(code, message);
            }
          }
        });
      }
    } else {
      requestLogin(phone, codeId, apiCallback);
    }
  }

  public void reportPageEnter() {
    Handler handler = getHandler();
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          StatisticsTracker.trackPageEnter(getPageType(), getPageName());
        }
      });

    }

  }

  /**
   * The page type is read when the posted task runs, not when this is called.
   */
  public void reportEvent(int reason, String setting, boolean success) {
    final boolean success1 = success;
    final int reasonCode = reason;
    final String reasonKey = setting;
    Handler handler = this.getHandler();
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          reportResult(getPageType()
              , reasonCode, reasonKey, success1);
        }
      });
    }

  }

  public void reportAction(boolean success) {
    final boolean success1 = success;
    Handler handler = this.getHandler();
    if (handler != null) {
      handler.post(new Runnable() {
        public void run() {
          reportStatus(getPageType(), success1);
        }
      });
    }

  }

  public void onVerifyResult(boolean success, String message) {
  }

  /**
   * Null when mAc has no registered proxy or the proxy has no LoginCallback. Every report method
   * and the recent-account save then do nothing.
   */
  public Handler getHandler() {
    LoginCallback loginManager = this.getLoginManager();
    return loginManager != null ? loginManager.getIOHandler() : null;
  }

  public Handler getUiHandler() {
    LoginCallback loginManager = this.getLoginManager();
    return loginManager != null ? loginManager.getMainHandler() : null;
  }

  public LoginCallback getLoginManager() {
    // Looks up only mAc, without the getActivity fallback used by the request methods.
    LaunchDispatcher dispatcher = ActivityProxyRegistry.getInstance().findProxyByActivity(this.mAc);
    return dispatcher != null ? dispatcher.getLoginCallback():null;
  }

  public void onLoginFinished(boolean finished){

  }

  public void onLoginCancelled(){

  }

  public void onStatus(String message, boolean success) {
  }

  public void onSmsCodeResult(String phone, String codeId, boolean success){

  }

  public void onLoginResult(UserSession session, int code, String msg) {
  }

  public void onAccountLoginResult(UserSession session, String account, int code, String msg){

  }

  public String getPageName() {
    return this.getPageName(this.getPageType());
  }

  /**
   * Maps page types 1 to 14 to fixed labels. Any other value gives an empty string.
   */
  public static String getPageName(int type) {
    switch (type) {
      case 1:
        return "手机(短信)登录页面";
      case 2:
        return "密码登录页面";
      case 3:
        return "微信登录页面";
      case 4:
        return "已有账号(快速登录)页面";
      case 5:
        return "ID注册页面";
      case 6:
        return "已有账号点击任意账号进行登录后-登录失败弹窗";
      case 7:
        return "ID注册-手机号页面";
      case 8:
        return "微信登录-手机号页面";
      case 9:
        return "ID注册-绑定成功页面";
      case 10:
        return "微信登录-绑定成功页面";
      case 11:
        return "隐私协议二次确认弹窗";
      case 12:
        return "退出登录二次确认弹窗";
      case 13:
        return "ID注册-跳过绑定成功页面";
      case 14:
        return "微信登录-跳过绑定成功页面";
    }
    return "";
  }

}
