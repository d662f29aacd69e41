/*
 * Lets finally blocks close streams without a null check or try, so a failing close can't replace
 * the result or an exception already under way; failures are only logged at debug level.
 */
package com.obbedex.services.external.hex;

import java.io.Closeable;

/**
 * Stream helpers.
 */
public class IoUtils {

    /**
     * Closes c, ignoring null and any error on close.
     */
    public static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                Logger.debug("close fail: " + e);
            }
        }
    }
}
