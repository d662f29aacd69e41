package de.robv.android.xposed;

import com.wellevia.dfga.sdk.utils.easyprotector.XposedDetector;

/** Stands on the stack as the hooking framework's class would. */
public class XposedBridge {
    public static boolean check() {
        return XposedDetector.getInstance().isXposedLoaded();
    }
}
