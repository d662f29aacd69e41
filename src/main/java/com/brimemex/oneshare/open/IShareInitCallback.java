/*
 * Reports whether share initialisation succeeded, with a message when it fails.
 */
package com.brimemex.oneshare.open;

public interface IShareInitCallback {
    void onInitSucceed();

    void onInitFailed(String msg);
}
