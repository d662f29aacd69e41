/*
 * Requests a QR value for PC login and reports it through a ResultCallback. create builds a
 * RequestCommon from the platform and OneUtil's channel id. The task sends it through a
 * CommonRequester to the PC-login QR URL. Code 0 goes to onSuccess and other codes go to onFail;
 * transport errors and a null reply go to onError.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.qrcode.net.bean.QrValueResponse;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.util.OneUtil;

public class PcLoginQrTask extends BaseTask<QrValueResponse> {

  private ResultCallback callback;
  private RequestCommon request;

  private PcLoginQrTask(Context context , String hostApiName , RequestCommon request, ResultCallback callback){
    super(context,hostApiName ,DomainConfig.getPcLoginQrUrl(), QrValueResponse.class, new CommonRequester(context));
    this.request = request;
    this.callback = callback;
  }

  @Override
  public RequestCommon getCommon() {
    return request;
  }


  public static PcLoginQrTask create(Context context, int platform, String hostApiName, ResultCallback callback) {
    RequestCommon request = new RequestCommon(platform, OneUtil.getChannelId());
    return new PcLoginQrTask(context, hostApiName, request, callback);
  }

  @Override
  protected void onSucceed(QrValueResponse resp) {
    if (resp == null) {
      Logger.error("FatiguePlatform", "[Net] onSucceed resp null.");
      onFailed(new ParseError());
      return;
    }
    Logger.debug("FatiguePlatform", "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
    // A code-0 reply is forwarded without checking for a result, unlike the cdkey tasks.
    if (resp.getCode() == 0) {
      callback.onSuccess(resp, resp.getMsg());
    } else {
      callback.onFail(resp.getCode(), resp.getMsg());
    }
  }

  @Override
  protected void onFailed(VolleyError error) {
    // Only the mapped code and the raw message reach the callback. No error upload or domain
    // switch happens here, unlike in FatigueRequestTask.
    int code = ErrorCodeMapper.getErrorCode(error);
    callback.onError(code, error.getMessage());
  }
}
