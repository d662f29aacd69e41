/*
 * Queries cdkey data for a user id and token given by the caller and reports the outcome through a
 * ResultCallback. create puts the version, user id, token and server id into a RequestCommon, and
 * a CommonRequester sends it to the query URL. Code 0 with a result reaches onSuccess and other
 * codes reach onFail. Transport errors, a null reply or a missing result end in onError.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.ResultCallback;
import com.brimemex.fatigue.cdkey.net.bean.QueryCdkey;
import com.brimemex.fatigue.net.CommonRequester;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.net.ErrorCodeMapper;
import com.brimemex.fatigue.util.Logger;

public class QueryCdkeyTask extends BaseTask<QueryCdkey> {

  private static final String TAG = "c";

  private ResultCallback callback;
  private RequestCommon request;

  private QueryCdkeyTask(Context context, String hostApiName, RequestCommon request, ResultCallback callback) {
    super(context, hostApiName, DomainConfig.getQueryUrl(), QueryCdkey.class, new CommonRequester(context));
    this.request = request;
    this.callback = callback;
  }

  @Override
  public RequestCommon getCommon() {
    return request;
  }

  public static QueryCdkeyTask create(Context context, int version, int serverId, String apiName, String userId, String token, ResultCallback resultCallback) {
    RequestCommon request = new RequestCommon(version);
    // The user id and token come from the caller rather than from OneUtil, so the caller decides
    // which session is queried.
    request.setUserId(userId);
    request.setToken(token);
    request.setServerId(serverId);
    return new QueryCdkeyTask(context, apiName, request, resultCallback);
  }

  @Override
  protected void onSucceed(QueryCdkey resp) {
    if (resp == null) {
      Logger.error(TAG, "[Net] onSucceed resp null.");
      onFailed(new ParseError());
      return;
    }

    Logger.debug(TAG, "[Net] onSucceed code: " + resp.getCode() + ", message: " + resp.getMsg());
    if (resp.getCode() == 0) {
      // A success code without a result is routed through onFailed as a ParseError, so the caller
      // receives onError rather than onSuccess.
      if (resp.getResult() != null) {
        callback.onSuccess(resp, resp.getMsg());
      } else {
        onFailed(new ParseError());
      }
    } else {
      callback.onFail(resp.getCode(), resp.getMsg());
    }
  }

  @Override
  protected void onFailed(VolleyError error) {
    // Only the mapped code and the raw message, which may be null, reach the callback; nothing is
    // uploaded and no domain switch happens.
    int code = ErrorCodeMapper.getErrorCode(error);
    callback.onError(code, error.getMessage());
  }
}
