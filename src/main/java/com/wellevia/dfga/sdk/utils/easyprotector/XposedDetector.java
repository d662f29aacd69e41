/*
 * Detects Xposed by throwing and catching a local exception, then scanning its stack trace for the
 * XposedBridge class name in the current call chain. A holder-class singleton is created on first
 * use and shared by all callers.
 */
package com.wellevia.dfga.sdk.utils.easyprotector;

public class XposedDetector {

    public static final XposedDetector getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static abstract class SingletonHolder {
        private static final XposedDetector INSTANCE = new XposedDetector();
    }

    private XposedDetector() {
    }

    // 通过异常栈判断是否被XposedBridge调用
    public boolean isXposedLoaded() {
        boolean isXposed = false;
        try {
            // The exception exists only to capture the current call stack and never leaves this
            // method.
            throw new Exception("gg");
        } catch (Exception e) {
            StackTraceElement[] elements = e.getStackTrace();
            for (StackTraceElement stackTraceElement : elements) {
                String className = stackTraceElement.getClassName();
                // This is a substring match, so any frame whose class name contains this text
                // counts, and the first hit ends the scan.
                if (className.contains("de.robv.android.xposed.XposedBridge")) {
                    isXposed = true;
                    break;
                }
            }
            return isXposed;
        }
    }

}
