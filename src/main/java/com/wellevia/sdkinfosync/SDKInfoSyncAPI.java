package com.wellevia.sdkinfosync;

import android.content.Context;

import com.wellevia.sdkinfosync.internal.SdkInfoProvider;

/** OneSDK 信息同步类 */
public class SDKInfoSyncAPI {

  /**
   * All members are static and only pass calls on to SdkInfoProvider.
   */
  private SDKInfoSyncAPI() {
    // 禁止实例化
  }

  /** 渠道ID */
  public static int getChannelId(Context context) {
    // Returns 0 if the channel lookup throws.
    return SdkInfoProvider.getChannelId(context);
  }

  /** 子渠道ID */
  public static int getSubChannelId(Context context) {
    // Returns 0 unless OneSDK supplies channel info.
    return SdkInfoProvider.getSubChannelId(context);
  }

  /**
   * 渠道名称
   *
   * <p>不同于 {@link #getChannelId(Context)}，本接口不需要 Context。
   */
  public static String getChannelName() {
    // Always asks OneSDK, even when other getters use GlobalSDK. Returns "" if OneSDK is absent or
    // throws.
    return SdkInfoProvider.getChannelName();
  }

  /** 查询当前登录用户的 id */
  public static String getUserId(Context context) {
    // Returns "" if the lookup fails or no user info is present.
    return SdkInfoProvider.getUserId(context);
  }

  /** 当前登录用户的用户 token */
  public static String getUserToken(Context context) {
    return SdkInfoProvider.getUserToken(context);
  }

  /** 识别模拟器 */
  public static SISEmulatorInfo identifyEmulator(Context context) {
    // Returns SISEmulatorInfo.EMPTY on any failure, never null.
    return SdkInfoProvider.identifyEmulator(context);
  }

  /** 地区 */
  public static String getArea(Context context) {
    // Returns "" when no area is configured.
    return SdkInfoProvider.getArea(context);
  }

  /**
   * 是否是国内用户
   *
   * <p>内部使用 {@link #getArea(Context)} 的结果进行判定。
   *
   * @return
   *     <ul>
   *       <li>{@link Area#UNKNOWN}: 无法识别（未配置地区）
   *       <li>{@link Area#MAINLAND}: 国内用户
   *       <li>{@link Area#OVERSEAS}: 海外用户
   *     </ul>
   */
  public static Area isMainland(Context context) {
    return SdkInfoProvider.isMainland(context);
  }

  /** OneSDK 配置文件 */
  public static class ConfigFile {

    /**
     * 读取游戏接入侧配置表中的 SDK 配置参数
     *
     * @param context application context
     * @param paramGroup SDK 自定义扩展参数名称，由游戏接入侧设置
     * @param paramName 参数名称，由 SDK 的使用方设置
     * @return 参数值
     */
    public static String getSDKParam(
        Context context, String paramGroup, String paramName) {
      // Returns "" when the group or name is missing or cannot be decoded.
      return SdkInfoProvider.getSDKParam(context, paramGroup, paramName);
    }

    /**
     * 读取游戏接入侧配置表中的第三方 SDK 配置参数，参数格式为数组类型
     *
     * @param context application context
     * @param paramGroup SDK 自定义扩展参数名称，由游戏接入侧设置
     * @param paramName 参数名称，由 SDK 的使用方设置
     * @return 参数值
     */
    public static String[] getSDKParamArray(
        Context context, String paramGroup, String paramName) {
      // Returns an empty array, not null, on any failure.
      return SdkInfoProvider.getSDKParamArray(context, paramGroup, paramName);
    }

    /** 读取游戏接入侧配置表的根级别参数（非自定义参数节点、非数组） */
    public static String getRootParam(Context context, String paramName) {
      return SdkInfoProvider.getRootParam(context, paramName);
    }
  }

  /** SDK 输入信息 */
  public static class Input {

    /** 设置渠道统计 id */
    public static void setUchannel(String uchannel) {
      // A null value is ignored. Other values are stored trimmed.
      SdkInfoProvider.setUchannel(uchannel);
    }
  }

  /**
   * 地区定义
   *
   * @see #isMainland(Context)
   */
  public static enum Area {
    /** 无法识别 */
    UNKNOWN,
    /** 大陆地区 */
    MAINLAND,
    /** 海外地区 */
    OVERSEAS;
  }

  /** 渠道统计 id，见 {@link Input#setUchannel(String)} */
  public static String getUchannel() {
    return SdkInfoProvider.getUchannel();
  }

  /** 读取配置中的 appId */
  public static String getAppId(Context context) {
    return SdkInfoProvider.getAppId(context);
  }

  /** 读取配置中的 appKey */
  public static String getAppKey(Context context) {
    return SdkInfoProvider.getAppKey(context);
  }
}
