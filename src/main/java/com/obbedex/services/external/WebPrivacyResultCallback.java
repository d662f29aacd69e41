/*
 * Two-method listener; agreement carries content, rejection a message string.
 */
package com.obbedex.services.external;

/**
 * Answer of the privacy dialog: onConform when the user agrees, onReject otherwise.
 */
public interface WebPrivacyResultCallback {
    void onConform(String content);

    void onReject(String msg);
}
