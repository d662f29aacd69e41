/*
 * Calls the heartbeat endpoint and turns every outcome into either onQueryResult (blocked) or
 * onUpdateResult (allowed) on a FatigueInfoCallback. create builds the RequestCommon with user,
 * server, role and version data. The private constructor wraps the caller's callback in the
 * FatigueStatusCallback that FatigueRequestTask drives. A server reply decides the outcome
 * directly. On a network failure, a cached pass from CacheUtil allows play; without one, only some
 * error codes block. toastTip controls whether messages are shown to the user.
 */
package com.brimemex.fatigue.task;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.FatigueInfoCallback;
import com.brimemex.fatigue.callback.FatigueStatusCallback;
import com.brimemex.fatigue.core.FatigueTracker;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.util.CacheUtil;
import com.brimemex.fatigue.util.Logger;
import com.brimemex.fatigue.certify.util.ToastUtil2;

public class HeartbeatTask extends FatigueRequestTask {

  private HeartbeatTask(Context context, String apiName, RequestCommon request, String userId, int serverId, String roleId,
                        boolean toastTip, FatigueInfoCallback callback) {
    super(context, DomainConfig.getHeartbeatUrl(), apiName, request, new FatigueStatusCallback() {
      @Override
      public void onBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean timerClose) {
        Logger.debug("FatiguePlatform", "心跳：服务器访问成功!");
        // Status 1 blocks play. The banned reason is shown, or a fixed retry message when the
        // reason is empty. The caller is told through onQueryResult, and a notify event with the
        // ban details is uploaded.
        if (fatigueManageBaseInfo.getStatus() == 1) {//禁止
          if (toastTip) {
            ToastUtil2.show(context, TextUtils.isEmpty(fatigueManageBaseInfo.getBannedReason()) ? "防沉迷验证网络异常，请重试" : fatigueManageBaseInfo.getBannedReason());
          }
          callback.onQueryResult(fatigueManageBaseInfo, timerClose);
          FatigueTracker.INSTANCE.uploadNotify(context, userId, serverId, roleId, fatigueManageBaseInfo.getBannedType(),
                  fatigueManageBaseInfo.getBannedReason(), fatigueManageBaseInfo.getRealUser(), fatigueManageBaseInfo.getAccountType());
        } else {//放行
          Logger.debug("FatiguePlatform", "心跳：服务器放行!");
          // Any other status allows play. A break notice is shown only when toastTip is set and
          // the notice is non-empty.
          if (toastTip && !TextUtils.isEmpty(fatigueManageBaseInfo.getBreakNotice())) {
            ToastUtil2.show(context, fatigueManageBaseInfo.getBreakNotice());
          }
          callback.onUpdateResult(fatigueManageBaseInfo, timerClose);
        }
      }

      @Override
      public void onError(int code, String msg) {
        Logger.debug("FatiguePlatform", "心跳：code=" + code + ", msg=" + msg);
        // A cached pass wins over every error code. PreLoginTask saves such a pass for verified
        // adults, so a network failure during the heartbeat does not block that user.
        if (CacheUtil.isCacheFatiguePass(context, request.getUserId())) {
          Logger.debug("FatiguePlatform", "心跳：已缓存实名且成年,放行!");
          callback.onUpdateResult(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                  request.getUserId(), request.getAppId(), lastRequestIp), false);
        } else {
          // Without a cached pass, only -5, -3 and -2 block. Every other code falls through to a
          // default pass, including -6, which also switches the domain in FatigueRequestTask.
          // Every fallback here reports timerClose as false.
          switch (code) {
            case -5:
            case -3:
            case -2:
              Logger.debug("FatiguePlatform", "心跳：网络错误,禁止!");
              // 验证接口失败，且没有缓存的实名认证结果的用户屏蔽
              callback.onQueryResult(FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(
                      request.getUserId(), request.getAppId(), lastRequestIp), false);
              break;
            default:
              Logger.debug("FatiguePlatform", "心跳：其他错误,放行!");
              // 其他错误放行
              callback.onUpdateResult(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                      request.getUserId(), request.getAppId(), lastRequestIp), false);
              break;
          }
        }
      }

      @Override
      public void onStatusResult(int code, String msg, boolean timerClose) {
        Logger.debug("FatiguePlatform", "心跳：code:" + code + ", msg:" + msg);
        // Codes of 90000 and above count as server-side errors and allow play; for example, 90001
        // passes. A lower non-zero code such as 1001 blocks, and the server message is attached to
        // the reject info and shown as a toast.
        if (code >= 90000) {//放行
          Logger.debug("FatiguePlatform", "心跳：服务器返回系统错误,放行!");
          callback.onUpdateResult(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                  request.getUserId(), request.getAppId(), lastRequestIp), timerClose);
        } else {//禁止
          Logger.debug("FatiguePlatform", "心跳：服务器返回非系统错误,禁止!");
          if (toastTip) {
            ToastUtil2.show(context, TextUtils.isEmpty(msg) ? "防沉迷验证网络异常，请重试" : msg);
          }
          callback.onQueryResult(FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(
                  request.getUserId(), request.getAppId(), lastRequestIp, msg), timerClose);
        }
      }
    });
  }

  /**
   * The same userId, serverId and roleId go into the request and are also captured separately for
   * the notify upload. actid is the second RequestCommon argument, after platform.
   */
  public static HeartbeatTask create(Context context,String appVersion,String sdkVersion, int version, int platform, String apiName, int actid, String userId, int serverId, String roleId,
                                     boolean toastTip, FatigueInfoCallback callback) {
    RequestCommon request = new RequestCommon(platform, actid);
    request.setUserId(userId);
    request.setServerId(serverId);
    request.setRoleId(roleId);
    request.setAppVersion(appVersion);
    request.setSDKVersion(sdkVersion);
    request.setVersion(version);
    return new HeartbeatTask(context, apiName, request, userId, serverId, roleId, toastTip, callback);
  }

  @Override
  public void restart() {
    super.restart();
  }
}
