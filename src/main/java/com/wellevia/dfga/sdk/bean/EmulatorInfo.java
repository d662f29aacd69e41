/*
 * An immutable value that holds an emulator verdict and the probe data as JSON text, produced by
 * DfgaPlatform.identifyAndroidEmulator. toString only formats these two fields.
 */
package com.wellevia.dfga.sdk.bean;

/**
 * 模拟器识别结果：type 为 TYPE_DEVICE 或 TYPE_EMULATOR，extInfo 为各探测项的 JSON
 */
public class EmulatorInfo {
    public static final int TYPE_DEVICE = 0;
    public static final int TYPE_EMULATOR = 1;

    private final int type;
    private final String extInfo;

    public EmulatorInfo(int type, String extInfo) {
        this.type = type;
        this.extInfo = extInfo;
    }

    public int getType() {
        return type;
    }

    public String getExtInfo() {
        return extInfo;
    }

    @Override
    public String toString() {
        return "EmulatorInfo{type=" + type + ", extInfo='" + extInfo + "'}";
    }
}
