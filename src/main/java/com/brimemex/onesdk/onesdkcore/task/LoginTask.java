/*
 * Sends the channel login token and uid to the server, then turns the response into account state
 * and a callback on channelLogin. buildRequest adds the channel ids, channel version, uchannel and
 * the device IPv4 address to the caller's extra params. handleLoginResponse first stores any
 * userIp from extraOne, whatever the code. On code 0 it records the new-user flag, previous login
 * time, uid and token before reporting success. Other codes report onOneSDKChannelLoginFailed,
 * either directly, after a toast, or through CancellationManager for 9009; network errors report
 * -10 or -1000.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.brimemex.onesdk.analytics.InnerAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.RequestLogin;
import com.brimemex.onesdk.onesdkcore.bean.ResponseLogin;
import com.brimemex.onesdk.onesdkcore.framework.CancellationManager;
import com.brimemex.onesdk.onesdkcore.framework.IOneSDKChannelLogin;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.param.BaseLoginParams;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onesdk.onesdkcore.util.ToastUtil;
import com.wellevia.framework.base.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginTask extends DialogRequestTask {
  private BaseLoginParams loginParams;
  private IOneSDKChannelLogin channelLogin;

  public LoginTask(Activity activity, BaseLoginParams loginParams, IOneSDKChannelLogin channelLogin) {
    super(activity, DownloadParams.getLoginUrl(), ResponseLogin.class, OneSDKLocalConfig.getInstance().CORE_CHECK);

    this.loginParams = loginParams;
    this.channelLogin = channelLogin;
  }

  private void applyLoginExtras(ResponseLogin loginExtras) {
    try {
      // Both values are cast to Double, so a missing key or a different type throws, and the catch
      // skips the rest. For example, a missing prevLoginTime leaves the new-user flag set but
      // stores no previous login time.
      if (loginExtras.getExtraOne() != null && loginExtras.getExtraOne() instanceof Map<?,?>) {
        Map<String,Object> extras = (Map<String,Object>)loginExtras.getExtraOne();
        Object oneNewUserFlag = extras.get("oneNewUserFlag");
        // Only exactly 1.0 counts as a new user. A JSON 1 read as 1.0 gives true; 0.0 or 2.0 give
        // false.
        boolean isNewUser = (((Double) oneNewUserFlag).doubleValue() == 1.0);
        if(isNewUser) {
          InnerAnalyticsAPI.getInstance().logNewUserLoginSDK();
        }
        OneSDKCore2.getInstance().getAccount().setNewUser(isNewUser);

        Object prevLoginTimeObj = extras.get("prevLoginTime");
        // The cast drops any fraction, so 1.7E12 becomes 1700000000000.
        long prevLoginTime = (long)(((Double) prevLoginTimeObj).doubleValue());
        OneSDKCore2.getInstance().getAccount().setPrevLoginTime(prevLoginTime);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public RequestCommon buildRequest() {
    RequestLogin request = new RequestLogin();
    request.setChannelToken(loginParams.getChannelToken());
    request.setChannelUid(loginParams.getChannelUid());

    HashMap<String,String> extraParams = loginParams.getExtraParams();
    // When the caller supplies no map, a fresh one is created so the puts below have a target.
    if (extraParams == null) {
      extraParams = new HashMap<String, String>(2);
    }
    extraParams.put("mainChannelId", String.valueOf(OneSDKCore2.getInstance().getMainChannelId()));
    extraParams.put("subchannelId", String.valueOf(OneSDKCore2.getInstance().getSdkChannelId()));
    extraParams.put("channelVersion", String.valueOf(OneSDKCore2.getInstance().getChannelVersion()));
    extraParams.put("uchannel", SdkInfoReader.getUchannel());
    String ip = NetworkUtils.getIpv4Ip();
    // userIp is sent only when getIpv4Ip() returns a non-empty address.
    if (!TextUtils.isEmpty(ip)) {
      extraParams.put("userIp", ip);
    }
    request.setExtraJson(extraParams);
    request.setVersion(OneSDKCore2.getInstance().getLoginSchemeVersion());
    return request;
  }

  @Override
  protected void onSuccess(Object result) {
    ResponseLogin response = (ResponseLogin) result;
    handleLoginResponse(response);
  }

  protected void handleLoginResponse(final ResponseLogin response) {
    int code = response.getCode();
    final String msg = response.getMsg();
    // This runs before the code check, so an IP sent by the server is stored even when login
    // fails.
    applyUserIp(response.getExtraOne());
    if (code == 0) {
      applyLoginExtras(response);
      OneSDKCore2.getInstance().getAccount().setUserId(response.getUid());
      OneSDKCore2.getInstance().getAccount().setToken(response.getToken());
      channelLogin.onOneSDKChannelLoginSucceed(response.getExtraOne() != null ? new Gson().toJson(response.getExtraOne()) : null);
    } else if(activity.isFinishing()) {
      channelLogin.onOneSDKChannelLoginFailed(code, msg);
    } else if(code == 9009) {
        try {
          String tempToken = null;
          if(response.getExtraOne() != null && response.getExtraOne() instanceof Map<?,?>) {
            tempToken = (String)((Map<?,?>) response.getExtraOne()).get("oneTempToken");
          }
          CancellationManager.getInstance().requestCancellation(activity, response.getUid(), tempToken, msg, new CancellationManager.CancellationCallback() {
            @Override
            public void onFinished() {
              channelLogin.onOneSDKChannelLoginFailed(9009, msg);
            }
          });
        } catch (Exception e) {
          e.printStackTrace();
          channelLogin.onOneSDKChannelLoginFailed(9009, msg);
        }
    } else {
      // A toast shows only for codes 9000 to 9999 with a message. For example, 9100 shows one,
      // while 8000 or 10000 do not. Failure is reported in every case.
      if (code < 10000 && code >= 9000 && !TextUtils.isEmpty(msg)) {
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtil.makeToast(activity, msg, false);
          }
        });
      }
      channelLogin.onOneSDKChannelLoginFailed(code, msg);
    }
  }

  private void applyUserIp(Object extraOne) {
    try {
      if (extraOne instanceof Map<?,?>) {
        Map<String,String> extraMap = (Map<String,String>) extraOne;
        Object ip = extraMap.get("userIp");
        if (ip != null) {
          OneSDKCore2.getInstance().getAccount().setIP((String) ip);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onError(final VolleyError error) {
    // The toast and the callback both run on the UI thread, and the callback gets -10 with the
    // error's class name.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        ToastUtil.makeToastOneSDK(activity, OneSDKLocalConfig.getInstance().CORE_LOGIN);
        channelLogin.onOneSDKChannelLoginFailed(-10, error.getClass().getCanonicalName());
      }
    });
  }

  @Override
  protected void onResult(String result) {
    // A non-network failure result reaches the caller as -1000, with the result string as the
    // message.
    channelLogin.onOneSDKChannelLoginFailed(-1000, result);
  }

}
