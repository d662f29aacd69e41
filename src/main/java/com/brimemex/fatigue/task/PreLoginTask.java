/*
 * Runs the pre-login fatigue check and always ends in one getFatigueManageBaseInfo call on the
 * IPreLoginServerCallback, whether or not the server answered. create fills the RequestCommon with
 * user and version data. The private constructor adapts the caller's callback into the
 * FatigueStatusCallback that FatigueRequestTask drives. A successful reply also caches a pass for
 * verified adults. Later failures in this task and in HeartbeatTask read that pass back to allow
 * play.
 */
package com.brimemex.fatigue.task;

import android.content.Context;

import com.brimemex.fatigue.bean.RequestCommon;
import com.brimemex.fatigue.callback.FatigueStatusCallback;
import com.brimemex.fatigue.net.DomainConfig;
import com.brimemex.fatigue.open.FatigueManageBaseInfo;
import com.brimemex.fatigue.open.FatigueManageBaseInfoApi;
import com.brimemex.fatigue.open.IPreLoginServerCallback;
import com.brimemex.fatigue.util.CacheUtil;
import com.brimemex.fatigue.util.Logger;

public class PreLoginTask extends FatigueRequestTask {

  private PreLoginTask(Context context, String apiName, RequestCommon request, IPreLoginServerCallback callback) {
    super(context, DomainConfig.getPreLoginUrl(), apiName, request, new FatigueStatusCallback() {
      @Override
      public void onBaseInfo(FatigueManageBaseInfo fatigueManageBaseInfo, boolean timerClose) {
        Logger.debug("FatiguePlatform", "预登录：服务器访问成功!");
        // The caller receives the server result first; the pass is cached afterwards.
        callback.getFatigueManageBaseInfo(fatigueManageBaseInfo, timerClose);
        // Because && binds tighter than ||, the pass is cached when civicType is 1 and accountType
        // is 1, or when civicType is 2 whatever the accountType. For example, civicType 1 with
        // accountType 2 is not cached.
        if (fatigueManageBaseInfo != null && (fatigueManageBaseInfo.getCivicType() == 1 && fatigueManageBaseInfo.getAccountType() == 1 ||
                fatigueManageBaseInfo.getCivicType() == 2)) {
          //服务器返回用户实名且成年,缓存
          CacheUtil.saveFatiguePass(context, request.getUserId());
        }
      }

      @Override
      public void onError(int code, String msg) {
        Logger.debug("FatiguePlatform", "预登录：code=" + code + ", msg=" + msg);
        FatigueManageBaseInfo fatigueManageBaseInfo;
        // A cached pass allows play for any error code. Without one, -5, -3 and -2 produce a
        // reject info and every other code produces a pass info.
        if (CacheUtil.isCacheFatiguePass(context, request.getUserId())) {
          Logger.debug("FatiguePlatform", "预登录：已缓存实名且成年,放行!");
          fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                  request.getUserId(), request.getAppId(), lastRequestIp);
        } else {
          switch (code) {
            case -5:
            case -3:
            case -2:
              Logger.debug("FatiguePlatform", "预登录：网络错误,禁止!");
              // 验证接口失败，且没有缓存的实名认证结果的用户屏蔽
              fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(
                      request.getUserId(), request.getAppId(), lastRequestIp);
              break;
            default:
              Logger.debug("FatiguePlatform", "预登录：其他错误,放行!");
              // 其他错误放行
              fatigueManageBaseInfo = FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                      request.getUserId(), request.getAppId(), lastRequestIp);
              break;
          }
        }
        // Every error branch reaches this single call, always with timerClose false.
        callback.getFatigueManageBaseInfo(fatigueManageBaseInfo, false);
      }

      @Override
      public void onStatusResult(int code, String msg, boolean timerClose) {
        Logger.debug("FatiguePlatform", "预登录：code:" + code + ", msg:" + msg);
        // Codes of 90000 and above are treated as server-side errors and pass. Lower non-zero
        // codes reject, with the server message attached to the reject info.
        if (code >= 90000) {//放行
          Logger.debug("FatiguePlatform", "预登录：服务器返回系统错误,放行!");
          callback.getFatigueManageBaseInfo(FatigueManageBaseInfoApi.INSTANCE.getPassDefaultFatigueManageBaseInfo(
                  request.getUserId(), request.getAppId(), lastRequestIp), timerClose);
        } else {//禁止
          Logger.debug("FatiguePlatform", "预登录：服务器返回非系统错误,禁止!");
          callback.getFatigueManageBaseInfo(FatigueManageBaseInfoApi.INSTANCE.getRejectDefaultFatigueManageBaseInfo(
                  request.getUserId(), request.getAppId(), lastRequestIp, msg), timerClose);
        }
      }
    });
  }

  public static PreLoginTask create(Context context,String appVersion,String sdkVersion, int version, int platform, String apiName, int actid, String userId,
                   IPreLoginServerCallback callback) {
    RequestCommon request = new RequestCommon(platform, actid);
    request.setUserId(userId);
    request.setAppVersion(appVersion);
    request.setSDKVersion(sdkVersion);
    request.setVersion(version);
    return new PreLoginTask(context, apiName, request, callback);
  }
}
