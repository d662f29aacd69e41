/*
 * Looks up app resources by name at runtime instead of through generated R ids, so the keys need
 * not exist when this code is compiled.
 */
package com.wellevia.sdkinfosync.internal;

import android.content.Context;

/**
 * 没有 oneSDKConfig.json 时的配置来源：游戏接入侧以资源形式提供的扁平键，
 * 如 string "oneSDKConfig_appId"、string-array "oneSDKConfig_oneSdk_coreDomain"。
 */
public abstract class ConfigStore {

  /** @return 资源值，不存在时为 null */
  public static String getString(Context context, String key) {
    // getIdentifier returns 0 when the app package has no resource of that name and type, and that
    // case maps to null.
    int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
    return id == 0 ? null : context.getString(id);
  }

  /** @return 资源数组，不存在时为空数组 */
  public static String[] getStringArray(Context context, String key) {
    int id = context.getResources().getIdentifier(key, "array", context.getPackageName());
    // A fresh empty array comes back when the key is missing, so callers can always take its
    // length without a null check.
    return id == 0 ? new String[] {} : context.getResources().getStringArray(id);
  }
}
