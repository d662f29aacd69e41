/*
 * Callback for a successful request, given the parsed reply of type T.
 */
package com.netease.yofun.network.request;

/**
 * 请求成功，在主线程回调
 */
public interface Success<T> {
    void onSuccess(T response);
}
