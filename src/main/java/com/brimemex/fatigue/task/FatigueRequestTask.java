/*
 * Sends a fatigue status request and turns the reply into calls on a FatigueStatusCallback.
 * getCommon attaches an extra JSON block to the RequestCommon before it goes out. onSucceed routes
 * a code-0 reply that has a result to onBaseInfo and any other code to onStatusResult; a null
 * reply or a missing result goes through onFailed. onFailed reports the mapped error to the
 * callback, uploads a network-error event and may switch the fatigue domain. Subclasses supply the
 * URL and the callback, and they read lastRequestIp when they build fallback results.
 */
package com.brimemex.fatigue.task;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.ExtraJson;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.bean.ResponseCommon;
import com.brimemex.fatigue.callback.FatigueStatusCallback;
import com.brimemex.fatigue.core.FatigueTracker;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.GsonUtil2;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;
import com.brimemex.fatigue.util.SdkInfoReader;

public class FatigueRequestTask extends BaseTask<ResponseCommon> {

  /**
   * This field is static, so every instance and subclass shares it. It holds the request IP from
   * the latest non-null reply of any task, so a fallback result built after a failure reuses that
   * earlier value. It is null until the first reply arrives.
   */
  protected static String lastRequestIp;
  protected static final int DEFAULT_VALUE_A = 1;
  protected static final int DEFAULT_VALUE_B = 1;
  private Context context;
  private RequestCommon request;
  private String url;
  private FatigueStatusCallback resultCallback;

  FatigueRequestTask(Context context, String url, String apiName, RequestCommon request, FatigueStatusCallback callback) {
    super(context, apiName, url, ResponseCommon.class);
    this.context = context;
    this.url = url;
    resultCallback = callback;
    this.request = request;
  }

  /**
   * Only codes -6, -5, -3 and -2 from ErrorCodeMapper switch the domain. The url this task was
   * built with is not read again here.
   */
  private void switchDomainOnError(int errorCode) {
    Logger.debug("FatiguePlatform", "[Net] switchDomain errorCode=" + errorCode);
    switch (errorCode) {
      case -6:
      case -5:
      case -3:
      case -2:
        DomainConfig.switchFatigueDomain();
        break;
      default:
        break;
    }
  }


  @Override
  public RequestCommon getCommon() {
    // The extra JSON is rebuilt on every call and overwrites the request's previous value. If
    // building it throws, the error is only logged and the request is returned without a fresh
    // extra value.
    if (request != null) {
      try {
        ExtraJson extraJson = new ExtraJson();
        extraJson.setSubchannelId(String.valueOf(OneUtil.getSubChannelId()));
        String uchannel = SdkInfoReader.getUchannel();
        if (!TextUtils.isEmpty(uchannel)) {
          extraJson.setUchannel(uchannel);
        }
        String extraStr = GsonUtil2.toJsonExposed(extraJson, ExtraJson.class);
        Logger.debug("FatiguePlatform", "[RequestTask] addParams extra=" + extraStr);
        request.setExtraJson(extraStr);
      } catch (Exception e) {
        Logger.error("FatiguePlatform", "[RequestTask] addParams extra error" + e);
      }
    }
    return request;
  }

  @Override
  protected void onSucceed(ResponseCommon resp) {
    if (resp == null) {
      Logger.error("FatiguePlatform", "[Net] onSucceed resp null.");
      onFailed(new ParseError());
      return;
    }
    Logger.debug("FatiguePlatform", "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
    // This is recorded before the code check, so a reply carrying an error code still updates the
    // shared IP.
    lastRequestIp = resp.getRequestIp();
    if (resp.getCode() == 0) {
      if (resp.getResult() != null) {
        resp.getResult().setRequestIp(lastRequestIp);
        // The banned type, status, banned reason and break notice are copied into their M-prefixed
        // counterparts before the result is handed on.
        resp.getResult().setMBannedType(resp.getResult().getBannedType());
        resp.getResult().setMStatus(resp.getResult().getStatus());
        resp.getResult().setMBannedReason(resp.getResult().getBannedReason());
        resp.getResult().setMBreakNotice(resp.getResult().getBreakNotice());
        // timerClose is true only when the reply's value equals 1; for example, both 0 and 2 give
        // false.
        resultCallback.onBaseInfo(resp.getResult(), resp.getTimerClose() == 1);
      } else {
        // A success code with no result is treated as a parse failure, so the callback receives
        // onError instead of onBaseInfo.
        onFailed(new ParseError());
      }
    } else {
      resultCallback.onStatusResult(resp.getCode(), resp.getMsg(), resp.getTimerClose() == 1);
    }
  }

  @Override
  protected void onFailed(VolleyError error) {
    int code = ErrorCodeMapper.getErrorCode(error);
    // This stays -1 when the error carries no network response, such as the ParseError raised by
    // onSucceed.
    int httpCode = -1;
    if (error.networkResponse != null) {
      httpCode = error.networkResponse.statusCode;
    }
    // The callback is told first, then the event is uploaded, then the domain may switch.
    // error.getMessage() can be null for an error built without a message, such as new
    // ParseError().
    resultCallback.onError(code, error.getMessage());
    FatigueTracker.INSTANCE.uploadNetError(context, request.getUserId(), request.getServerId(), request.getRoleId(), httpCode, code, url, error.getMessage());
    switchDomainOnError(code);
  }


}
