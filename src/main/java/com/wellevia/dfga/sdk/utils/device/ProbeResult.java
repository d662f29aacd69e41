/*
 * An immutable wrapper for one probe's three-way status, set once in the constructor.
 */
package com.wellevia.dfga.sdk.utils.device;

/**
 * 单项探测结果：0 可疑，1 确定为模拟器，2 正常
 */
public class ProbeResult {
    public static final int SUSPECT = 0;
    public static final int EMULATOR = 1;
    public static final int NORMAL = 2;

    public final int status;

    public ProbeResult(int status) {
        this.status = status;
    }
}
