/*
 * Callbacks a game implements to learn how a share ended. Each gets a platform id, except
 * handleShareException, which receives an exception instead.
 */
package com.brimemex.oneshare.open;

/**
 * Result of one share. A failure calls onShareFailed, then onShareFailedWithCode.
 */
public interface IOneShareCallback {
    void onShareSucceed(int platformId);

    void onShareCancelled(int platformId);

    void onShareFailed(int platformId, String errorMsg);

    void onShareFailedWithCode(int platformId, int errorCode, String errorMsg);

    void handleShareException(Exception e);
}
