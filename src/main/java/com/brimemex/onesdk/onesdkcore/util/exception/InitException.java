/*
 * Unchecked exception for bad init parameters, carrying only a message.
 */
package com.brimemex.onesdk.onesdkcore.util.exception;

/**
 * 初始化参数错误
 */
public class InitException extends RuntimeException {
    public InitException(String message) {
        super(message);
    }
}
