/*
 * Returns the value as given and replaces null with an empty string. The encoded flag does not
 * change the result.
 */
package com.wellevia.sdkinfosync.internal;

/**
 * 配置值解码。随包的 oneSDKConfig.json 与 {@link ConfigStore} 保存的都是明文，调用方均传 false。
 */
public abstract class ValueDecoder {

  /** @return 明文值；null 视为 "" */
  public static String decode(String value, boolean encoded) {
    return value == null ? "" : value;
  }
}
