/*
 * Event carrying the server's message. NamedDispatcher delivers it to handlers annotated with the
 * value PaTokenInvalid.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.view.ToastUtils;

/**
 * 平台 token (pa_token) 失效：服务器返回 4012 时发出，登录页收到后提示用户。
 */
public class PaTokenInvalidEvent {

    private final String msg;

    public PaTokenInvalidEvent(String msg) {
        this.msg = msg;
    }

    public void handle() {
        // A null or empty message shows no toast at all.
        if (msg != null && !msg.isEmpty()) {
            ToastUtils.show(msg);
        }
    }
}
