/*
 * Static debug logger gated by one flag.
 */
package com.brimemex.oneshare.util;

import android.util.Log;

/**
 * OneShare log. Nothing is printed until init() turns it on (OneShareAPI.init does).
 */
public class Logger {
    private static boolean enabled = false;

    public static void init() {
        // There is no way to turn it off: once on, logging stays on for the rest of the process.
        enabled = true;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
