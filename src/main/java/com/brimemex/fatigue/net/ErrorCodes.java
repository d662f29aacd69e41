/*
 * Integer result codes: 0 marks success, and the other constants are distinct error values.
 */
package com.brimemex.fatigue.net;

public class ErrorCodes {
    //  返回成功
    public static final int CODE_SUCCESS = 0;
    //  返回错误
    public static final int CODE_BASE_ERROR = 10001;
    public static final int CODE_ONE_ERROR = 20001;
    public static final int CODE_TWO_ERROR = 20002;
    public static final int CODE_THREE_ERROR = 30001;

    public static final int CODE_GENERAL_ERROR = 90000;
}
