/*
 * Success delivers a result plus a token; onFail and onError carry a code and a message.
 */
package com.brimemex.fatigue.callback;

public interface ResultCallback<T> {
    void onSuccess(T result, String token);
    void onFail(int errCode, String errMsg);
    void onError(int errCode, String errMsg);
}
