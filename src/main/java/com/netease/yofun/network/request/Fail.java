/*
 * Callback for a failed request, given a code and message.
 */
package com.netease.yofun.network.request;

/**
 * 请求失败，在主线程回调，错误码见 Request
 */
public interface Fail {
    void onFail(int code, String msg);
}
