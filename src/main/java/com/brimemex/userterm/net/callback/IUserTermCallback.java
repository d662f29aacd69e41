/*
 * Reports whether the user accepted or refused the user terms.
 */
package com.brimemex.userterm.net.callback;

/**
 * 用户协议结果回调
 */
public interface IUserTermCallback {
    void agree();

    void disagree();
}
