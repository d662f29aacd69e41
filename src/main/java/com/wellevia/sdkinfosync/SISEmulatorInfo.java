package com.wellevia.sdkinfosync;

/** 模拟器识别结果 */
public class SISEmulatorInfo {

  /** 识别失败时返回的空结果 */
  public static final SISEmulatorInfo EMPTY = new SISEmulatorInfo(0, "");

  private final int type;
  private final String extInfo;

  public SISEmulatorInfo(int type, String extInfo) {
    this.type = type;
    this.extInfo = extInfo;
  }

  /** 0 真机，1 模拟器 */
  public int getType() {
    return type;
  }

  /** 各探测项的 JSON */
  public String getExtInfo() {
    return extInfo;
  }
}
