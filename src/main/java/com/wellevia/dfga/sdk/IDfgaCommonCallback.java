/*
 * A single-method callback that receives an asynchronous result, such as the emulator verdict.
 */
package com.wellevia.dfga.sdk;

public interface IDfgaCommonCallback<T> {
    void onCallback(T result);
}
