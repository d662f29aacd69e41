/*
 * Unchecked exception for a wrong internal state, carrying only a message.
 */
package com.brimemex.onesdk.onesdkcore.util.exception;

/**
 * OneSDK 内部状态错误
 */
public class OneSDKException extends RuntimeException {
    public OneSDKException(String message) {
        super(message);
    }
}
