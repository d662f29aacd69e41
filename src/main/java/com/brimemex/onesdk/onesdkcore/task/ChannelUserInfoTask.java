/*
 * Uploads a channel user's profile to the server, and skips the upload when the same profile
 * string is already stored in SharedPreferences. The constructor keeps the value from cloneSelf()
 * only when the info has both a channel uid and needed info. start() drops the request if nothing
 * was kept, if the serialized info matches the stored string, or if no usable uid can be found.
 * buildRequest sends only the non-empty fields. A response with code 0 writes the serialized info
 * back, so the next call with identical info is skipped.
 */
package com.brimemex.onesdk.onesdkcore.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.brimemex.onesdk.onesdkcore.bean.RequestChannelUserInfo;
import com.brimemex.onesdk.onesdkcore.bean.RequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.ResponseCommon;
import com.brimemex.onesdk.onesdkcore.framework.OneSDKCore2;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKChannelUserInfo;
import com.brimemex.fatigue.util.SdkInfoReader;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class ChannelUserInfoTask extends DialogRequestTask {
  private final static String TAG = "f";
  /**
   * Left null when the constructor's checks fail, and start() treats null as nothing to send.
   */
  private OneSDKChannelUserInfo userInfo;

  public ChannelUserInfoTask(Activity activity, OneSDKChannelUserInfo userInfo) {
    super(activity, DownloadParams.getChannelUserInfoUrl(), ResponseCommon.class, null);
    // If either field is empty, userInfo stays null and start() stops without sending a request.
    if (userInfo != null && !userInfo.isChannelUidEmpty() && !userInfo.isNeedInfoEmpty()) {
      this.userInfo = userInfo.cloneSelf();
    }
  }

  @Override
  protected void onSuccess(Object result) {
    ResponseCommon response2 = (ResponseCommon)result;
    handleResponse(response2);
  }

  @Override
  public void start() {
    if (userInfo == null) {
      stopRequests();
    } else {
      // skip the upload when the same info was already saved
      String cacheString = userInfo.userInfoToString();
      // Before the first successful save this returns null, and equals(null) is false, so the
      // first call goes ahead.
      String sp = loadRealName(activity);
      if (cacheString.equals(sp)) {
        stopRequests();
      } else {
        String uid = userInfo.getOneUid();
        // "0" counts as no uid, the same as empty. The fallback from OneSDKCore2.getInstance().getUserId() gets the
        // same test, and the request is dropped if it fails too.
        if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
          uid = OneSDKCore2.getInstance().getUserId();
          if (TextUtils.isEmpty(uid) || "0".equals(uid)) {
            stopRequests();
            return;
          }
          // The fallback uid has to be written into userInfo because buildRequest reads
          // getOneUid() for the request's uid.
          userInfo.setOneUid(uid);
        }
        super.start();
      }
    }
  }

  @Override
  public RequestCommon buildRequest() {
    RequestChannelUserInfo request = new RequestChannelUserInfo();
    request.setUid(userInfo.getOneUid());
    request.setT(System.currentTimeMillis());
    if (!userInfo.isChannelUidEmpty()) {
      request.setChannelUid(userInfo.getChannelUid());
    }
    if (!userInfo.isSexEmpty()) {
      request.setSex(userInfo.getSex());
    }
    if (!userInfo.isRealNameAuthEmpty()) {
      request.setRealNameAuth(userInfo.getRealNameAuth());
    }
    if (!userInfo.isAdultEmpty()) {
      request.setAdult(userInfo.getAdult());
    }
    if (!userInfo.isBirthdayEmpty()) {
      request.setBirthday(userInfo.getBirthday());
    }
    if (!userInfo.isAgeEmpty()) {
      request.setAge(userInfo.getAge());
    }
    if (!userInfo.isPiEmpty()) {
      request.setPi(userInfo.getPi());
    }
    // Wrapping getExtraJson() in a new HashMap means the two keys added below go into this map and
    // not into userInfo's.
    Map<String,String> extras = new HashMap<String, String>(userInfo.getExtraJson());
    extras.put("channelVersion", String.valueOf(OneSDKCore2.getInstance().getChannelVersion()));
    extras.put("uchannel", SdkInfoReader.getUchannel());
    request.setExtra(extras);

    return request;
  }


  protected void handleResponse(ResponseCommon response) {
    // Only code 0 saves. Any other code leaves the stored string as it was, so the same info is
    // uploaded again on the next start().
    if (response.getCode() == 0) {
      try {
        saveUserInfo(activity, userInfo);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  @Override
  protected void onError(VolleyError error) {
    LogUtil.d(TAG, "onError："+error);
  }

  @Override
  protected void onResult(String result) {
    LogUtil.d(TAG, "onNetworkError："+result);
  }

  /**
   * A null userInfo writes nothing. commit() writes synchronously on the calling thread.
   */
  private void saveUserInfo(Context context, OneSDKChannelUserInfo userInfo) {
    if (userInfo == null) {
      return;
    }
    SharedPreferences sharedPreferences = context.getSharedPreferences("onesdk_user_info", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPreferences.edit();
    editor.putString("realname", userInfo.userInfoToString());
    editor.commit();
  }
  private String loadRealName(Context context) {
    SharedPreferences sharedPreferences = context.getSharedPreferences("onesdk_user_info", Context.MODE_PRIVATE);
    String realNme = sharedPreferences.getString("realname", null);
    return realNme;
  }
}
