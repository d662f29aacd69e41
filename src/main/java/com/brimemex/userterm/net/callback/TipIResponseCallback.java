/*
 * Generic three-way result of a tips request, with T the parsed reply type.
 */
package com.brimemex.userterm.net.callback;

/**
 * onSuccess：code 为0；onFail：服务端返回其他 code；onError：网络或解析错误
 */
public interface TipIResponseCallback<T> {
    void onSuccess(T response);

    void onError(int code, String msg);

    void onFail(int code, String msg);
}
