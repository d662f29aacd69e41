/*
 * Backs every public SDKInfoSyncAPI call. User and channel values come from OneSDKManagerAPI or
 * GlobalSDKUIPlatform, as ChannelDetector chooses. Config values come from the assets JSON when
 * ConfigFileReader loads it, otherwise from ConfigStore under prefixed keys built by buildKey.
 * Every lookup swallows any Exception or Error, including classes missing at runtime. On failure a
 * lookup returns a neutral value: "", 0, an empty array or SISEmulatorInfo.EMPTY.
 */
package com.wellevia.sdkinfosync.internal;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.wellevia.dfga.sdk.DfgaPlatform;
import com.wellevia.dfga.sdk.bean.EmulatorInfo;
import com.wellevia.global.core.GlobalSDKUIPlatform;
import com.wellevia.global.core.bean.UserInfo;
import com.wellevia.sdkinfosync.SDKInfoSyncAPI;
import com.wellevia.sdkinfosync.SISEmulatorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class SdkInfoProvider {

  /**
   * Process-wide value, set only through setUchannel; "" until then.
   */
  private static String uchannel = "";

  public static String getChannelName() {
    try {
      return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelName();
    } catch (Exception | Error ignored) {
      return "";
    }
  }

  public static String getAppId(Context context) {
    // With the config file the key is "appId"; without it, "oneSDKConfig_appId", which
    // getRootParam then looks up in ConfigStore.
    String key = buildKey(context, "appId");
    return getRootParam(context, key);
  }

  public static String getAppKey(Context context) {
    String key = buildKey(context, "appKey");
    return getRootParam(context, key);
  }

  /**
   * Converts to the application context before the lookup. Returns 0 when neither source answers.
   * On the GlobalSDK path the media id stands in for the channel id.
   */
  public static synchronized int getChannelId(Context context) {
    int channelId = 0;
    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      if (ChannelDetector.isOneSdkEnabled(context)) {
        channelId = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
      } else {
        channelId = GlobalSDKUIPlatform.getInstance().getMediaId(context);
      }
    } catch (Exception | Error ignored) {
    }
    return channelId;
  }

  /**
   * Only OneSDK supplies a sub-channel; on the GlobalSDK path this stays 0.
   */
  public static synchronized int getSubChannelId(Context context) {
    int subChannelId = 0;
    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      if (ChannelDetector.isOneSdkEnabled(context)) {
        subChannelId = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetSubchannelId();
      }
    } catch (Exception | Error ignored) {
    }
    return subChannelId;
  }

  /** 用户ID */
  public static String getUserId(Context context) {
    String uid = "";
    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      if (ChannelDetector.isOneSdkEnabled(context)) {
        uid = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId();
      } else {
        // A null UserInfo, meaning no logged-in user, leaves the id as "".
        UserInfo userInfo = GlobalSDKUIPlatform.getInstance().getUserInfo(context);
        if (userInfo != null) {
          uid = userInfo.getUid();
        }
      }
    } catch (Exception | Error ignored) {
    }
    return uid;
  }

  /** 用户token */
  public static String getUserToken(Context context) {
    String token = "";
    try {
      if (context != null) {
        context = context.getApplicationContext();
      }

      if (ChannelDetector.isOneSdkEnabled(context)) {
        token = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken();
      } else {
        UserInfo userInfo = GlobalSDKUIPlatform.getInstance().getUserInfo(context);
        if (userInfo != null) {
          token = userInfo.getToken();
        }
      }
    } catch (Exception | Error ignored) {
    }
    return token;
  }

  public static synchronized SISEmulatorInfo identifyEmulator(Context context) {
    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      EmulatorInfo result = DfgaPlatform.getInstance().identifyAndroidEmulator(context);
      // A null result from DfgaPlatform throws here and is caught, so the caller gets EMPTY
      // instead of null.
      return new SISEmulatorInfo(result.getType(), result.getExtInfo());
    } catch (Exception | Error ignored) {
    }
    return SISEmulatorInfo.EMPTY;
  }

  /** 地区 */
  public static String getArea(Context context) {
    String key = buildKey(context, "area");
    return getRootParam(context, key);
  }

  /**
   * An empty or missing area gives UNKNOWN, the exact value "laohu" gives MAINLAND, and any other
   * non-empty value gives OVERSEAS.
   */
  public static SDKInfoSyncAPI.Area isMainland(Context context) {
    String area = getArea(context);
    if (TextUtils.isEmpty(area)) {
      return SDKInfoSyncAPI.Area.UNKNOWN;
    }
    if ("laohu".equals(area)) {
      return SDKInfoSyncAPI.Area.MAINLAND;
    }
    return SDKInfoSyncAPI.Area.OVERSEAS;
  }

  /**
   * 从 oneSDKConfig.json 或 {@link ConfigStore} 读取配置参数
   *
   * @param paramGroup SDK自定义扩展参数名称，由游戏接入侧设置
   * @param paramName 参数名称，由SDK的使用方设置
   */
  public static String getSDKParam(
      Context context, String paramGroup, String paramName) {
    String data = "";

    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      if (ChannelDetector.isConfigAvailable(context)) {
        JSONObject config = ConfigFileReader.getConfig();
        // The group's value is read as a string and parsed again as a JSON object. A missing group
        // or name throws JSONException, which is caught and leaves "".
        String paramGroupNodeJson = config.getString(paramGroup);
        if (!TextUtils.isEmpty(paramGroupNodeJson)) {
          String paramJson = new JSONObject(paramGroupNodeJson).getString(paramName);
          data = ValueDecoder.decode(paramJson, false);
        }
      } else {

        // Fallback key example: group "channel" and name "userScore" give
        // "oneSDKConfig_channel_userScore".
        String key = buildKey(context, paramGroup, paramName);
        String paramJson = ConfigStore.getString(context, key);
        if (!TextUtils.isEmpty(paramJson)) {

          data = ValueDecoder.decode(paramJson, false);
        }
      }
    } catch (Exception | Error ignored) {
    }
    return data;
  }

  public static String[] getSDKParamArray(
      Context context, String paramGroup, String paramName) {
    String[] arrayData = new String[] {};

    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      if (ChannelDetector.isConfigAvailable(context)) {

        JSONObject config = ConfigFileReader.getConfig();
        String paramGroupNodeJson = config.getString(paramGroup);
        if (!TextUtils.isEmpty(paramGroupNodeJson)) {
          JSONObject paramGroupNode = new JSONObject(paramGroupNodeJson);
          // The named value must be a JSON array; its elements are turned into strings and then
          // each one is decoded.
          JSONArray jsonArray = paramGroupNode.getJSONArray(paramName);
          arrayData = JsonArrays.toStringArray(jsonArray);
          arrayData = JsonArrays.decodeAll(arrayData);
        }
      } else {
        String key = SdkInfoProvider.buildKey(context, paramGroup, paramName);
        String[] strings = ConfigStore.getStringArray(context, key);
        // An empty stored array is returned unchanged as the empty default.
        if (strings.length > 0) {
          arrayData = JsonArrays.decodeAll(strings);
        }
      }
    } catch (Exception | Error ignored) {
    }
    return arrayData;
  }

  /**
   * The paramName is used as the key as given; getAppId, getAppKey and getArea pass keys already
   * prefixed by buildKey.
   */
  public static String getRootParam(Context context, String paramName) {
    String data = "";
    try {
      if (context != null) {
        context = context.getApplicationContext();
      }
      if (ChannelDetector.isConfigAvailable(context)) {
        String dataJson = ConfigFileReader.getConfig().getString(paramName);
        data = ValueDecoder.decode(dataJson, false);
      } else {
        String ans = ConfigStore.getString(context, paramName);
        data = ValueDecoder.decode(ans, false);
      }
    } catch (Exception | Error ignored) {
    }
    return data;
  }

  /** 渠道统计id */
  public static String getUchannel() {
    return uchannel;
  }

  /** 设置渠道统计id */
  public static void setUchannel(String value) {
    // A null value is ignored and keeps the previous value; other values are stored trimmed.
    if (value != null) {
      uchannel = value.trim();
    }
  }

  /**
   * @param context
   * @param suffixes key parts, e.g. oneSDKConfig_channel_userScore_enabled
   * @return If the config file is available, the first suffix; otherwise "oneSDKConfig" followed by
   *     each suffix, joined with "_". An empty string if no suffix is given.
   */
  private static String buildKey(Context context, String... suffixes) {
    if (suffixes == null || suffixes.length == 0) {
      return "";
    }
    // Uses the same cached check as getRootParam, so the key form always matches the source that
    // is read next.
    if (ChannelDetector.isConfigAvailable(context)) {
      return suffixes[0];
    } else {
      // Example: suffixes "appId" give "oneSDKConfig_appId".
      StringBuilder builder = new StringBuilder("oneSDKConfig");
      for (String suffix : suffixes) {
        builder.append("_").append(suffix);
      }
      return builder.toString();
    }
  }
}
