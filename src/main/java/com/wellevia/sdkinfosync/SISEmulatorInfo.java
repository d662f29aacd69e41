/*
 * Subclass of EmulatorInfo that only adds a public constructor and one shared empty result.
 */
package com.wellevia.sdkinfosync;

import com.wellevia.dfga.sdk.bean.EmulatorInfo;

/** 模拟器识别结果：type 为 TYPE_DEVICE（真机）或 TYPE_EMULATOR，extInfo 为各探测项的 JSON */
public class SISEmulatorInfo extends EmulatorInfo {

  /** 识别失败时返回的空结果 */
  public static final SISEmulatorInfo EMPTY = new SISEmulatorInfo(TYPE_DEVICE, "");

  /**
   * Passes type and extInfo to EmulatorInfo unchanged.
   */
  public SISEmulatorInfo(int type, String extInfo) {
    super(type, extInfo);
  }
}
