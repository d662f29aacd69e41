/*
 * Two-method listener; only success carries data, a cancel carries none.
 */
package com.obbedex.services.external;

/**
 * Result of the web second-verification page: the page's result on success, onCancel when the
 * page is closed.
 */
public interface WebVerifyCallback {
    void onSuccess(String info);

    void onCancel();
}
